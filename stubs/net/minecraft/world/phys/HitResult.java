// Stand-in for Minecraft's HitResult (the game is not served here): only the members this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
}

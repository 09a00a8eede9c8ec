// Stand-in for Minecraft's TooltipFlag (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}

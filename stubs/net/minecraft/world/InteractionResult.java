// Stand-in for Minecraft's InteractionResult (the game is not served here): only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}

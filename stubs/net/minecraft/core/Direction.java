// Stand-in for Minecraft's Direction (the game is not served here): only the members this mod calls.
package net.minecraft.core;

public enum Direction {
    UP
}

// Stand-in for Minecraft's InputConstants (the game is not served here): only the members this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM
    }
}

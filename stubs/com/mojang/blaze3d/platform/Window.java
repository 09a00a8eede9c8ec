// Stand-in for Minecraft's Window (the game is not served here): only the members this mod calls.
package com.mojang.blaze3d.platform;

// Only the GUI-scaled size; there is no real window.
public class Window {
    private final int width;
    private final int height;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.width = guiScaledWidth;
        this.height = guiScaledHeight;
    }

    public int m_85445_() {
        return width;
    }

    public int m_85446_() {
        return height;
    }
}

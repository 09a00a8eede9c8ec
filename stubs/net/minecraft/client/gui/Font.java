// Stand-in for Minecraft's Font (the game is not served here): only the members this mod calls.
package net.minecraft.client.gui;

// No glyphs: every character is taken as 6 pixels wide (5 plus 1 of spacing), as most of the game's are.
public class Font {
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}

// Stand-in for Minecraft's Style (the game is not served here): only the members this mod calls.
package net.minecraft.network.chat;

// Kept with the text; nothing draws it. Only the colour is used by the mod.
public final class Style {
    static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    // withColor (RGB)
    public Style m_178520_(int rgb) {
        return new Style(rgb);
    }
}

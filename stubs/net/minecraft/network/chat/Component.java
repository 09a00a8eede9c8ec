// Stand-in for Minecraft's Component (the game is not served here): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    // The plain text, translations filled in.
    String getString();

    MutableComponent m_6881_();

    // literal
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    // empty
    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}

// Stand-in for Minecraft's KeyMapping (the game is not served here): only the members this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

// A named key with its click count and held state; key input reaches every mapping made (as in the game).
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /**
     * Scan codes are ignored; the game's matches also compares them for scan-code mappings.
     */
    public boolean m_90832_(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM && keyCode == key;
    }

    /**
     * Forge's isDown also checks the key modifier; here only the conflict context counts.
     */
    public boolean m_90857_() {
        return down && context.isActive();
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    static void click(int keyCode, int scanCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.m_90832_(keyCode, scanCode) && mapping.context.isActive()) {
                mapping.clickCount++;
            }
        }
    }

    static void set(int keyCode, int scanCode, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.m_90832_(keyCode, scanCode)) {
                mapping.down = down;
            }
        }
    }

    static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }
}

// Stand-in for Minecraft's Mth (the game is not served here): only the members this mod calls.
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }
}

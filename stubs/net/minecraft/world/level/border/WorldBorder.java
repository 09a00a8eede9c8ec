// Stand-in for Minecraft's WorldBorder (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// The game's default border: 29,999,984 blocks from the centre on x and z.
public class WorldBorder {
    private static final double HALF_SIZE = 29999984.0D;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5D) < HALF_SIZE && Math.abs(pos.m_123343_() + 0.5D) < HALF_SIZE;
    }
}

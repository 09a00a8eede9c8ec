/*
 * Classifies block states: ore, log and stone groups by tag membership, and crops by block type
 * plus a check on the crop's own state.
 */
package com.norrilin.skills.util;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;

public final class BlockTagUtil {
    private BlockTagUtil() {}

    public static boolean isOre(BlockState state) {
        return state.m_204336_(Tags.Blocks.ORES);
    }

    public static boolean isLog(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_);
    }

    public static boolean isMineableStone(BlockState state) {
        return state.m_204336_(BlockTags.f_144282_);
    }

    /**
     * The pattern binding makes this false for any block that is not a CropBlock, so m_52307_ is
     * only ever called with crop states.
     */
    public static boolean isMatureCrop(BlockState state) {
        return state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state);
    }
}

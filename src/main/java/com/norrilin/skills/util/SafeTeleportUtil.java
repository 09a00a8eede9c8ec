/*
 * Looks for a spot near a target point where a player can stand. findSafeAround scans square rings
 * around the target's block, layer by layer from one block above down to two below, and returns
 * the first position isSafe accepts. isSafe applies a level-wide test, requires the block below to
 * pass a face check on its top, requires the feet and head shapes to pass an emptiness test, and
 * rejects hazard blocks or fluids in any of the three.
 */
package com.norrilin.skills.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SafeTeleportUtil {
    private SafeTeleportUtil() {}

    public static Optional<Vec3> findSafeAround(ServerPlayer player, Vec3 target, double radius) {
        ServerLevel level = player.m_284548_();
        BlockPos center = BlockPos.m_274446_(target);
        // Layers are tried top first, so a higher spot wins over a lower one even when the lower
        // one is closer sideways.
        for (int y = 1; y >= -2; y--) {
            // The ring count is ceil(radius), at least 1: a radius of 2.3 gives rings 1 to 3. Ring
            // 0, the target column itself, is never tried.
            for (int ring = 1; ring <= Math.max(1, (int) Math.ceil(radius)); ring++) {
                for (int x = -ring; x <= ring; x++) {
                    for (int z = -ring; z <= ring; z++) {
                        // Keeps only cells on the ring's edge, where the larger of |x| and |z|
                        // equals ring; ring 2 visits 16 of its 25 cells.
                        if (Math.max(Math.abs(x), Math.abs(z)) != ring) {
                            continue;
                        }
                        BlockPos pos = center.m_7918_(x, y, z);
                        if (isSafe(level, pos)) {
                            return Optional.of(Vec3.m_82539_(pos));
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    public static boolean isSafe(ServerLevel level, BlockPos feet) {
        // This level-wide test runs first, so a position that fails it is rejected before any
        // block state is read.
        if (!level.m_6857_().m_61937_(feet)) {
            return false;
        }
        BlockPos belowPos = feet.m_7495_();
        BlockState below = level.m_8055_(belowPos);
        BlockState atFeet = level.m_8055_(feet);
        BlockState atHead = level.m_8055_(feet.m_7494_());
        if (!below.m_60783_(level, belowPos, Direction.UP)) {
            return false;
        }
        if (!atFeet.m_60812_(level, feet).m_83281_() || !atHead.m_60812_(level, feet.m_7494_()).m_83281_()) {
            return false;
        }
        return !isHazard(below) && !isHazard(atFeet) && !isHazard(atHead);
    }

    /**
     * Five fixed blocks count as hazards, and so does any block whose fluid is in tag f_13132_.
     */
    private static boolean isHazard(BlockState state) {
        return state.m_60713_(Blocks.f_49991_)
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50450_)
                || state.m_60819_().m_205070_(FluidTags.f_13132_);
    }
}

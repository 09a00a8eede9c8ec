// Stand-in for Minecraft's BlockState (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

// A block in one of its states; a crop has one state per age (see CropBlock).
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }

    // getCollisionShape
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return block.collisionShape();
    }

    // isFaceSturdy: only full blocks have sturdy faces here.
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        return block.fullFaces();
    }

    public FluidState m_60819_() {
        return block.fluidState();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}

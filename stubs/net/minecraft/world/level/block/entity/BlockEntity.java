// Stand-in for Minecraft's BlockEntity (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private final BlockPos pos;
    private final CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    // getBlockPos (the level places a block entity by it)
    public BlockPos m_58899_() {
        return pos;
    }

    // Forge's free-form data kept with the block entity.
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    // saveWithoutMetadata: what each kind writes in m_183515_.
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    protected void m_183515_(CompoundTag tag) {
    }

    // setChanged: marks the chunk for saving in the game; nothing is saved here.
    public void m_6596_() {
    }
}

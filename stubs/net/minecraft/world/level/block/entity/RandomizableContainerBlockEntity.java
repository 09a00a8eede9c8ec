// Stand-in for Minecraft's RandomizableContainerBlockEntity (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// A container (a chest) whose loot table, if any, has not been rolled yet. Concrete here so that a chest can be built.
public class RandomizableContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;
    private ResourceLocation lootTable;

    public RandomizableContainerBlockEntity(BlockPos pos, int size, ResourceLocation lootTable) {
        super(pos);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
        this.lootTable = lootTable;
    }

    public int m_6643_() {
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    // unpackLootTable: the game fills the container from its table here; the stand-in has no loot tables,
    // so the table is only used up and the contents stay as they are.
    public void m_59640_(Player player) {
        lootTable = null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
        }
    }
}

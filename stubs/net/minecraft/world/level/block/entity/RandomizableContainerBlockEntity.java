// Stand-in for Minecraft's RandomizableContainerBlockEntity (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.LootModifierManager;

// A container (a chest) whose loot table, if any, has not been rolled yet. Concrete here so that a chest can be built.
public class RandomizableContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;
    private ResourceLocation lootTable;
    private final long lootTableSeed;

    public RandomizableContainerBlockEntity(BlockPos pos, int size, ResourceLocation lootTable) {
        this(pos, size, lootTable, 0L);
    }

    // lootTableSeed 0: the table rolls with a fresh random, as in the game.
    public RandomizableContainerBlockEntity(BlockPos pos, int size, ResourceLocation lootTable, long lootTableSeed) {
        super(pos);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
        this.lootTable = lootTable;
        this.lootTableSeed = lootTableSeed;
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

    // unpackLootTable: the table is rolled once and used up. The stand-in has no vanilla loot tables, so the table
    // itself generates nothing; Forge's global loot modifiers are then applied to that loot, which goes into
    // random empty slots.
    public void m_59640_(Player player) {
        if (lootTable == null) {
            return;
        }
        RandomSource random = lootTableSeed == 0L ? RandomSource.m_216327_() : RandomSource.m_216335_(lootTableSeed);
        LootContext context = new LootContext(lootTable, random);
        lootTable = null;
        for (ItemStack stack : LootModifierManager.modifyLoot(new ObjectArrayList<>(), context)) {
            List<Integer> empty = new ArrayList<>();
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot].m_41619_()) {
                    empty.add(slot);
                }
            }
            if (!empty.isEmpty()) {
                items[empty.get(random.m_188503_(empty.size()))] = stack;
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
        }
    }
}

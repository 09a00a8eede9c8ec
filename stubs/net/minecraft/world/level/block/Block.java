// Stand-in for Minecraft's Block (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

// A block is its id (from the block registry), how much of its space it fills, the fluid it holds and
// the item it drops. No hardness, light or ticking.
public class Block implements ItemLike {
    static final int EMPTY = 0;
    static final int PARTIAL = 1;
    static final int FULL = 2;

    private final int shape;
    private final String drop;
    private final String fluid;
    private final BlockState defaultState = new BlockState(this);

    // drop: id of the item it drops ("" drops nothing, null drops its own item); fluid: id or null.
    Block(int shape, String drop, String fluid) {
        this.shape = shape;
        this.drop = drop;
        this.fluid = fluid;
    }

    Block(int shape, String drop) {
        this(shape, drop, null);
    }

    // defaultBlockState
    public BlockState m_49966_() {
        return defaultState;
    }

    // asItem: the item registered under the block's id, air if none.
    @Override
    public Item m_5456_() {
        return item(ForgeRegistries.BLOCKS.getKey(this).toString());
    }

    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    // getDrops: what breaking the block gives (the tool, silk touch and fortune do not matter here).
    public static List<ItemStack> m_49874_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
                                           Entity breaker, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        for (Item item : state.m_60734_().drops(state)) {
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_()) {
                drops.add(stack);
            }
        }
        return drops;
    }

    // popResource: the stack lies as an item entity at the block's centre.
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (!level.f_46443_ && !stack.m_41619_()) {
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D, stack));
        }
    }

    List<Item> drops(BlockState state) {
        return drop == null ? List.of(m_5456_()) : drop.isEmpty() ? List.of() : List.of(item(drop));
    }

    // Hooks for BlockState.
    public VoxelShape collisionShape() {
        return new VoxelShape(shape == EMPTY);
    }

    public boolean fullFaces() {
        return shape == FULL;
    }

    public FluidState fluidState() {
        return new FluidState(fluid == null ? null : new ResourceLocation(fluid));
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}

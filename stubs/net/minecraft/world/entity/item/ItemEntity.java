// Stand-in for Minecraft's ItemEntity (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dropped stack with a pickup delay that never ages, despawns or merges, unlike the game's.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        m_7678_(x, y, z, 0.0F, 0.0F);
        this.item = item;
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The game treats a delay of 32767 as never pickable; here it counts down like any other.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}

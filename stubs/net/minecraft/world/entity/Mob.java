// Stand-in for Minecraft's Mob (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stores the target, persistence, drop chances and navigation requests; m_8024_ runs on the server
 * only while alive.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected int f_21364_;
    private final PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D);
    }

    // Goals are kept in the selector; the stand-in does not run them.
    protected void m_8099_() {
    }

    // Runs each server tick after the entity has moved.
    protected void m_8024_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_6084_() && !m_9236_().f_46443_) {
            m_8024_();
        }
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /**
     * Deals bare attack damage, unlike the game's Mob, which also adds enchantment damage and
     * knockback.
     */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    // Saved with the mob: persistence, and its hand and armor items, each under its slot's name.
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The key layout is this stub's own; the game saves hand and armor item lists with their
        // drop chances.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        CompoundTag items = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            items.m_128365_(slot.name(), m_6844_(slot).m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Equipment", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        CompoundTag items = tag.m_128469_("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            m_8061_(slot, ItemStack.m_41712_(items.m_128469_(slot.name())));
        }
    }
}

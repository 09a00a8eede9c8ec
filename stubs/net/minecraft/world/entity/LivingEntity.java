// Stand-in for Minecraft's LivingEntity (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private LivingEntity lastHurtByMob;
    private InteractionHand useHand;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useTicks;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.m_22297_(type).createInstances();
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Gives four base attributes, whereas Minecraft's version also adds knockback resistance,
        // and Forge adds more.
        return AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.7D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D);
    }

    // Attributes and health.

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("No attribute " + attribute + " on " + m_6095_());
        }
        return instance.m_22135_();
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    // Damage: the amount comes straight off the health (no armor, no invulnerability ticks).
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || m_9236_().f_46443_) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
        }
        m_21153_(health - amount);
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    // Death: a dead mob leaves the level; a player stays until respawned.
    public void m_6667_(DamageSource source) {
        // Removal is immediate, whereas Minecraft keeps the body for a twenty-tick death animation
        // before removing it.
        m_142687_(RemovalReason.KILLED);
    }

    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }

    public boolean m_6779_(LivingEntity target) {
        // Only checks that the target lives, without Minecraft's peaceful-difficulty check for
        // players or its check for invulnerable or spectating targets.
        return target.m_6084_();
    }

    // Sight: blocked when a block with a collision shape lies on the line between the eyes.
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 step = other.m_146892_().m_82546_(from);
        double distance = step.m_82553_();
        if (distance > 128.0D) {
            return false;
        }
        // Samples a point every quarter block rather than Minecraft's exact ray clip, so a thin
        // block edge between samples can be missed.
        int steps = (int) Math.ceil(distance * 4.0D);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.m_82549_(step.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (!m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    // Effects: kept by effect, counted down by m_8119_.

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // A weaker effect, or an equal one that is not longer, is dropped, whereas Minecraft keeps
        // a longer lower-level effect hidden to return when the stronger one ends.
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_())) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(effect -> !effect.tickDown());
        if (useHand != null) {
            useTicks++;
        }
        // A swing lasts one tick here, while Minecraft plays it over several ticks.
        swinging = false;
    }

    // Equipment.

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS),
                m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    // Using an item (drawing a bow, raising a shield).

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && useHand == null) {
            useHand = hand;
            useItem = stack;
            useTicks = 0;
        }
    }

    public void m_5810_() {
        useHand = null;
        useItem = ItemStack.f_41583_;
        useTicks = 0;
    }

    public boolean m_6117_() {
        return useHand != null;
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public InteractionHand m_7655_() {
        return useHand == null ? InteractionHand.MAIN_HAND : useHand;
    }

    public boolean m_21254_() {
        return m_6117_() && useItem.m_41720_() instanceof ShieldItem && useTicks >= 5;
    }

    // No elytra flight in the stand-in.
    public boolean m_21255_() {
        return false;
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean sendToSwingingEntity) {
        swinging = true;
        swingingArm = hand;
    }

    // The break animation is seen by clients only.
    public void m_21190_(InteractionHand hand) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves only Health; Minecraft also stores effects, attributes and other living state.
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }
}

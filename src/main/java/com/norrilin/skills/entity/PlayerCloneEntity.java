/*
 * Runs a combat companion mob that belongs to one player, tracked by a synced owner id and name.
 * configureFromOwner binds the owner, resets the lifetime and stats, and copies the owner's armor
 * into separate synced display slots; equipCloneWeapon sets the main-hand item that decides
 * between ranged and melee play. Each m_8024_ step counts the lifetime down and discards the clone
 * once its owner cannot be found or fails m_6084_, or when time runs out. Otherwise it rescales
 * attack damage, drops invalid targets, follows the owner when idle, and spreads out and
 * repositions for clear shots when engaged. The owner and clones with the same owner are allies:
 * they are rejected as targets, refused as damage sources and avoided in the line of fire. On
 * removal the owner is sent a cleared timer unless another living clone of theirs is found near
 * them.
 */
package com.norrilin.skills.entity;

import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.SkillsNetwork;
import com.norrilin.skills.util.ItemTagUtil;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PlayerCloneEntity extends PathfinderMob implements RangedAttackMob {
    /**
     * Empty until configureFromOwner or a saved Owner tag sets it; every ally check requires it to
     * be present, so an ownerless clone has no allies.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Display copies of the owner's armor, kept apart from the clone's own equipment slots; only
     * copyOwnerArmor and readVisualArmor write them.
     */
    private static final EntityDataAccessor<ItemStack> VISUAL_HELMET =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> VISUAL_CHESTPLATE =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> VISUAL_LEGGINGS =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> VISUAL_BOOTS =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135033_);

    private static final int DEFAULT_LIFETIME_TICKS = 12000;
    private static final double DEFAULT_DAMAGE_MULTIPLIER = 0.80;
    /**
     * Compared against squared distances from m_20280_, so a target counts as in range from 6 to
     * 14 away with no square root taken.
     */
    private static final double RANGED_MIN_DISTANCE_SQR = 6.0 * 6.0;
    private static final double RANGED_MAX_DISTANCE_SQR = 14.0 * 14.0;
    private static final double RANGED_IDEAL_DISTANCE = 9.0;
    /**
     * A friendly whose sampled body point lies within squared distance 1.0 of the shot segment
     * blocks the shot.
     */
    private static final double FRIENDLY_SHOT_RADIUS_SQR = 1.0;
    /**
     * Fixed id so scaleAttackDamage can remove its previous modifier before adding the next,
     * keeping at most one scaling modifier on the attribute.
     */
    private static final UUID DAMAGE_SCALING_ID = UUID.fromString("4e63e59a-2206-48de-97fe-ef04c6f2fd77");
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    /**
     * Counted down once per m_8024_ step; reaching zero discards the clone.
     */
    private int remainingTicks = DEFAULT_LIFETIME_TICKS;
    /**
     * Makes clearOwnerTimer act only once, whether it is reached through discardClone, through
     * removal, or both.
     */
    private boolean timerCleared;
    private double damageMultiplier = DEFAULT_DAMAGE_MULTIPLIER;
    /**
     * Steps left before manageRangedCombat may pick a new firing spot.
     */
    private int rangedRepositionCooldown;

    public PlayerCloneEntity(EntityType<? extends PlayerCloneEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
    }

    /**
     * Base values; configureFromOwner rewrites f_22276_ and f_22281_ to the same numbers and
     * replaces f_22284_ with a value taken from the owner.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Lower numbers are added with higher priority, so the ranged goal at 1 is tried before the
     * melee goal at 2.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Both checks demand a bow or crossbow in the main hand, so this goal will not start and
        // stops running once the weapon is swapped out.
        this.f_21345_.m_25352_(1, new RangedAttackGoal(this, 1.0D, 18, 15.0F) {
            @Override
            public boolean m_8036_() {
                return PlayerCloneEntity.this.isHoldingRangedWeapon() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return PlayerCloneEntity.this.isHoldingRangedWeapon() && super.m_8045_();
            }
        });
        // Mirror of the ranged goal: it only runs without a ranged weapon, so at most one attack
        // goal fits the current main-hand item.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.16D, true) {
            @Override
            public boolean m_8036_() {
                return !PlayerCloneEntity.this.isHoldingRangedWeapon() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !PlayerCloneEntity.this.isHoldingRangedWeapon() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        // Every accessor declared above gets its starting value here; the defaults mean no owner,
        // an empty name and empty display armor.
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(OWNER_NAME, "");
        this.f_19804_.m_135372_(VISUAL_HELMET, ItemStack.f_41583_);
        this.f_19804_.m_135372_(VISUAL_CHESTPLATE, ItemStack.f_41583_);
        this.f_19804_.m_135372_(VISUAL_LEGGINGS, ItemStack.f_41583_);
        this.f_19804_.m_135372_(VISUAL_BOOTS, ItemStack.f_41583_);
    }

    public void configureFromOwner(ServerPlayer owner, int lifetimeTicks) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(OWNER_NAME, owner.m_36316_().getName());
        // Clamped to at least 1; since m_8024_ decrements before testing, a lifetime of 1 ends the
        // clone on its first step.
        this.remainingTicks = Math.max(1, lifetimeTicks);
        this.timerCleared = false;
        // Resets any earlier multiplier, so setDamageMultiplier has to be called after this method
        // to take effect.
        this.damageMultiplier = DEFAULT_DAMAGE_MULTIPLIER;
        this.rangedRepositionCooldown = 0;

        this.m_21530_();
        this.m_6593_(Component.m_237110_("entity.skills.player_clone.name", new Object[]{owner.m_36316_().getName()}));
        this.m_20340_(false);

        this.setBaseValue(Attributes.f_22276_, 12.0D);
        // Armor is 60 percent of the owner's current f_22284_ value, so an owner at 20 gives the
        // clone 12.
        this.setBaseValue(Attributes.f_22284_, owner.m_21133_(Attributes.f_22284_) * 0.60D);
        this.setBaseValue(Attributes.f_22281_, 1.0D);
        // Matches the 12.0 base just set, so the clone starts at that full value.
        this.m_21153_(12.0F);

        // Unarmed baseline: with the default 0.80 multiplier the attack damage target becomes
        // 0.80.
        this.scaleAttackDamage(1.0D);
        this.copyOwnerArmor(owner);
    }

    /**
     * An empty stack clears the main hand and falls back to the unarmed baseline of 1.0.
     */
    public void equipCloneWeapon(ItemStack weapon) {
        if (weapon.m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            this.scaleAttackDamage(1.0D);
            return;
        }
        ItemStack copy = weapon.m_41777_();
        // Only a single-count stack is placed in the main hand, whatever the size of the passed
        // stack.
        copy.m_41764_(1);
        this.m_8061_(EquipmentSlot.MAINHAND, copy);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        // Damage target is the weapon score floored at 1, times damageMultiplier; a score of 7 at
        // 0.80 gives 5.6.
        this.scaleAttackDamage(Math.max(1.0D, SkillsMod.cloneWeaponScore(weapon)));
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public String getOwnerName() {
        return this.f_19804_.m_135370_(OWNER_NAME);
    }

    /**
     * Reports zero instead of a negative count, as a loaded tag may hold any value.
     */
    public int getRemainingTicks() {
        return Math.max(0, this.remainingTicks);
    }

    /**
     * Floors the multiplier at 0.1 and reapplies damage at once from the current main-hand item;
     * 0.05 becomes 0.1.
     */
    public void setDamageMultiplier(double damageMultiplier) {
        this.damageMultiplier = Math.max(0.1D, damageMultiplier);
        this.scaleAttackDamage(Math.max(1.0D, SkillsMod.cloneWeaponScore(this.m_21205_())));
    }

    /**
     * Slots outside the four armor slots always read as empty.
     */
    public ItemStack getVisualArmorItem(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> this.f_19804_.m_135370_(VISUAL_HELMET);
            case CHEST -> this.f_19804_.m_135370_(VISUAL_CHESTPLATE);
            case LEGS -> this.f_19804_.m_135370_(VISUAL_LEGGINGS);
            case FEET -> this.f_19804_.m_135370_(VISUAL_BOOTS);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * False when no owner id is set.
     */
    public boolean isOwnedBy(Player player) {
        return this.getOwnerUUID().map(player.m_20148_()::equals).orElse(false);
    }

    /**
     * Requires a present owner id so two ownerless clones do not count as sharing one; a clone
     * compared with itself returns true, which isFriendlyEntity screens out.
     */
    public boolean sharesOwnerWith(PlayerCloneEntity clone) {
        return clone != null
                && this.getOwnerUUID().isPresent()
                && this.getOwnerUUID().equals(clone.getOwnerUUID());
    }

    /**
     * Invalid targets are ignored outright; a ranged clone moves to a firing spot instead of
     * running straight at the target.
     */
    public void commandAttack(LivingEntity target) {
        if (!this.isValidCloneTarget(target)) {
            return;
        }
        this.m_6710_(target);
        if (this.isHoldingRangedWeapon()) {
            // ownerPlayer may return null here; moveForClearShot only uses the owner when it is
            // non-null.
            this.moveForClearShot(this.ownerPlayer(), target);
        } else {
            this.m_21573_().m_5624_(target, 1.22D);
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();

        // Checked before the countdown, so a missing or dead owner ends the clone even with time
        // left.
        ServerPlayer owner = this.ownerPlayer();
        if (owner == null || !owner.m_6084_()) {
            this.discardClone();
            return;
        }

        if (--this.remainingTicks <= 0) {
            this.discardClone();
            return;
        }
        if (this.rangedRepositionCooldown > 0) {
            this.rangedRepositionCooldown--;
        }

        // Reapplied every step so a changed main-hand item or multiplier shows up in attack damage
        // without any other call.
        this.scaleAttackDamage(Math.max(1.0D, SkillsMod.cloneWeaponScore(this.m_21205_())));

        LivingEntity target = this.m_5448_();
        // A target that has become invalid since it was set, such as one that died or became an
        // ally, is cleared here.
        if (target != null && !this.isValidCloneTarget(target)) {
            this.m_6710_(null);
            target = null;
        }

        if (target == null) {
            this.followOwner(owner);
        } else {
            // Melee movement is left to MeleeAttackGoal; only ranged combat gets extra
            // positioning.
            this.separateFromOwnedAllies();
            if (this.isHoldingRangedWeapon()) {
                this.manageRangedCombat(owner, target);
            }
        }

        // Called even without a target so a running use state is ended.
        this.updateRangedUseAnimation(target);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Adds the clone's own target rules in front of the inherited check.
        return this.isValidCloneTarget(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hurt = super.m_7327_(target);
        // Only after a hit that succeeded is this clone passed to the target's m_6703_.
        if (hurt && target instanceof LivingEntity targetLiving) {
            targetLiving.m_6703_(this);
        }
        return hurt;
    }

    @Override
    public void m_6504_(LivingEntity target, float velocity) {
        // Guards against being called while holding a melee weapon or with a target that is no
        // longer valid.
        if (!this.isHoldingRangedWeapon() || !this.isValidCloneTarget(target)) {
            return;
        }

        // A friendly in the line means no arrow: the clone repositions and ends its current use
        // instead.
        if (this.friendlyInShotLine(target)) {
            this.moveForClearShot(this.ownerPlayer(), target);
            this.m_5810_();
            return;
        }

        Arrow arrow = new Arrow(this.m_9236_(), this);
        double deltaX = target.m_20185_() - this.m_20185_();
        // Aims 0.10 below the target's m_20188_ height, measured from the arrow's own starting
        // height.
        double deltaY = target.m_20188_() - 0.1D - arrow.m_20186_();
        double deltaZ = target.m_20189_() - this.m_20189_();
        double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // The arrow value follows the clone's f_22281_ attribute, but not below 1.0.
        arrow.m_36781_(Math.max(1.0D, this.m_21133_(Attributes.f_22281_)));
        // Lifts the aim 0.15 per unit of horizontal distance to offset the arc; at 10 away the aim
        // rises by 1.5.
        arrow.m_6686_(deltaX, deltaY + horizontalDistance * 0.15D, deltaZ, 1.6F, 8.0F);

        this.m_9236_().m_7967_(arrow);
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        this.m_5810_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // The owner and clones with the same owner count as allied here before the inherited rules
        // are asked.
        if (entity instanceof Player player && this.isOwnedBy(player)) {
            return true;
        }
        if (entity instanceof PlayerCloneEntity clone
                && this.getOwnerUUID().isPresent()
                && this.getOwnerUUID().equals(clone.getOwnerUUID())) {
            return true;
        }
        return super.m_7307_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage traced back to the owner or an allied clone is refused before any inherited
        // handling runs.
        if (this.isFriendlyDamage(source)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Runs before the inherited removal; timerCleared keeps this from sending twice after
        // discardClone.
        this.clearOwnerTimer();
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner is written only when present, so an ownerless clone loads back without one.
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128359_("OwnerName", this.getOwnerName());
        tag.m_128405_("RemainingTicks", this.remainingTicks);
        tag.m_128347_("DamageMultiplier", this.damageMultiplier);
        // Empty display slots are left out of the tag; readVisualArmor reads a missing key as
        // empty.
        this.saveVisualArmor(tag, "VisualHelmet", EquipmentSlot.HEAD);
        this.saveVisualArmor(tag, "VisualChestplate", EquipmentSlot.CHEST);
        this.saveVisualArmor(tag, "VisualLeggings", EquipmentSlot.LEGS);
        this.saveVisualArmor(tag, "VisualBoots", EquipmentSlot.FEET);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without an Owner tag the synced owner id keeps whatever value it already holds.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        }
        this.f_19804_.m_135381_(OWNER_NAME, tag.m_128461_("OwnerName"));
        // Tags saved without these keys fall back to the defaults.
        this.remainingTicks = tag.m_128441_("RemainingTicks")
                ? tag.m_128451_("RemainingTicks")
                : DEFAULT_LIFETIME_TICKS;
        this.damageMultiplier = tag.m_128441_("DamageMultiplier")
                ? tag.m_128459_("DamageMultiplier")
                : DEFAULT_DAMAGE_MULTIPLIER;
        this.readVisualArmor(tag, "VisualHelmet", EquipmentSlot.HEAD);
        this.readVisualArmor(tag, "VisualChestplate", EquipmentSlot.CHEST);
        this.readVisualArmor(tag, "VisualLeggings", EquipmentSlot.LEGS);
        this.readVisualArmor(tag, "VisualBoots", EquipmentSlot.FEET);
        // Must follow the multiplier load, since the damage target depends on it.
        this.scaleAttackDamage(Math.max(1.0D, SkillsMod.cloneWeaponScore(this.m_21205_())));
    }

    /**
     * Three distance bands: beyond 16 the clone is placed next to the owner, from 3 to 16 it walks
     * there, faster past 8, and within 3 it stops.
     */
    private void followOwner(ServerPlayer owner) {
        double distanceSqr = this.m_20280_(owner);
        if (distanceSqr > 16.0 * 16.0) {
            Vec3 look = owner.m_20154_();
            // Only the horizontal part of the owner's look vector is kept so the clone is placed
            // at the owner's height.
            Vec3 behind = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
            // Looking straight up or down leaves almost no horizontal part, so a direction built
            // from the owner's m_146908_ is used instead.
            if (behind.m_82556_() < 0.0001D) {
                behind = Vec3.m_82498_(0.0F, owner.m_146908_());
            }
            // Normalized so the clone lands exactly 1.4 away, opposite the direction the owner
            // faces.
            behind = behind.m_82541_();
            this.m_7678_(
                    owner.m_20185_() - behind.f_82479_ * 1.4D,
                    owner.m_20186_(),
                    owner.m_20189_() - behind.f_82481_ * 1.4D,
                    owner.m_146908_(),
                    owner.m_146909_()
            );
            // Navigation is stopped after the jump so an older path does not pull the clone off.
            this.m_21573_().m_26573_();
        } else if (distanceSqr > 9.0D) {
            this.m_21573_().m_5624_(owner, distanceSqr > 8.0 * 8.0 ? 1.28D : 1.05D);
        } else {
            this.m_21573_().m_26573_();
        }
    }

    /**
     * Returns null when no owner id is set, when the level is not a ServerLevel, or when the id
     * does not resolve to a ServerPlayer through this clone's own level.
     */
    private ServerPlayer ownerPlayer() {
        Optional<UUID> ownerId = this.getOwnerUUID();
        if (ownerId.isEmpty() || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        var ownerEntity = serverLevel.m_8791_(ownerId.get());
        return ownerEntity instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    /**
     * Every player and every clone is excluded, not only allied ones, as is a null target or one
     * that fails m_6084_.
     */
    private boolean isValidCloneTarget(LivingEntity target) {
        return target != null
                && target.m_6084_()
                && !this.isFriendlyEntity(target)
                && !(target instanceof Player)
                && !(target instanceof PlayerCloneEntity);
    }

    private boolean isHoldingRangedWeapon() {
        return ItemTagUtil.isBowOrCrossbow(this.m_21205_());
    }

    /**
     * Starts main-hand use only while a ranged weapon, a valid target and a clear line all hold,
     * and ends a running use as soon as any of them fails.
     */
    private void updateRangedUseAnimation(LivingEntity target) {
        if (!this.isHoldingRangedWeapon() || !this.isValidCloneTarget(target)) {
            if (this.m_6117_()) {
                this.m_5810_();
            }
            return;
        }

        if (this.friendlyInShotLine(target)) {
            if (this.m_6117_()) {
                this.m_5810_();
            }
            return;
        }

        if (!this.m_6117_()) {
            this.m_6672_(InteractionHand.MAIN_HAND);
        }
    }

    private void copyOwnerArmor(ServerPlayer owner) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack source = owner.m_6844_(slot);
            // Empty owner slots clear the matching display slot so an item from an earlier call
            // does not stay behind.
            if (source.m_41619_()) {
                this.setVisualArmorItem(slot, ItemStack.f_41583_);
            } else {
                ItemStack copy = source.m_41777_();
                copy.m_41764_(1);
                this.setVisualArmorItem(slot, copy);
            }
        }
    }

    private void setVisualArmorItem(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case HEAD -> this.f_19804_.m_135381_(VISUAL_HELMET, stack);
            case CHEST -> this.f_19804_.m_135381_(VISUAL_CHESTPLATE, stack);
            case LEGS -> this.f_19804_.m_135381_(VISUAL_LEGGINGS, stack);
            case FEET -> this.f_19804_.m_135381_(VISUAL_BOOTS, stack);
            default -> {
            }
        }
    }

    private void saveVisualArmor(CompoundTag tag, String key, EquipmentSlot slot) {
        ItemStack stack = this.getVisualArmorItem(slot);
        if (!stack.m_41619_()) {
            tag.m_128365_(key, stack.m_41739_(new CompoundTag()));
        }
    }

    private void readVisualArmor(CompoundTag tag, String key, EquipmentSlot slot) {
        // Every slot is overwritten, so a key missing from the tag clears that slot.
        this.setVisualArmorItem(slot, tag.m_128441_(key) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_);
    }

    private void manageRangedCombat(ServerPlayer owner, LivingEntity target) {
        double distanceSqr = this.m_20280_(target);
        // Any one of these makes the current spot poor: a friendly in the line, the target closer
        // than 6 or farther than 14, or m_142582_ failing.
        boolean badShotLine = this.friendlyInShotLine(target)
                || distanceSqr < RANGED_MIN_DISTANCE_SQR
                || distanceSqr > RANGED_MAX_DISTANCE_SQR
                || !this.m_142582_(target);

        // Even a poor spot is kept while the cooldown runs, so the clone does not pick a new path
        // every step.
        if (!badShotLine || this.rangedRepositionCooldown > 0) {
            return;
        }

        this.moveForClearShot(owner, target);
        // Each reposition sets the cooldown to 10 plus a random m_188503_(10) value.
        this.rangedRepositionCooldown = 10 + this.m_217043_().m_188503_(10);
    }

    /**
     * Picks a spot 9 out from the target along the target-to-clone direction and 3.25 to one side;
     * with that direction (1,0,0) and a target at the origin the spot is (9, 3.25) or (9, -3.25)
     * in x and z.
     */
    private void moveForClearShot(ServerPlayer owner, LivingEntity target) {
        Vec3 targetPos = target.m_20182_();
        Vec3 away = this.m_20182_().m_82546_(targetPos);
        // If the clone stands on the target, the owner's direction from the target is tried, then
        // the clone's own facing from m_146908_.
        if (away.m_165925_() < 0.001D && owner != null) {
            away = owner.m_20182_().m_82546_(targetPos);
        }
        if (away.m_165925_() < 0.001D) {
            away = Vec3.m_82498_(0.0F, this.m_146908_());
        }
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();

        // Horizontal perpendicular to away: (x, z) turns into (-z, x).
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82541_();
        // The lowest bit of the clone's UUID picks a side, so clones of one owner tend to spread
        // to both flanks.
        double sideSign = (this.m_20148_().getLeastSignificantBits() & 1L) == 0L ? 1.0D : -1.0D;
        if (this.friendlyInShotLine(target)) {
            // While the line stays blocked the side flips every 20 steps of f_19797_, so a clone
            // stuck behind an ally tries the other flank.
            sideSign *= (this.f_19797_ % 40) < 20 ? 1.0D : -1.0D;
        }

        Vec3 desired = targetPos
                .m_82549_(away.m_82490_(RANGED_IDEAL_DISTANCE))
                .m_82549_(side.m_82490_(sideSign * 3.25D));

        // Y is taken from the target's m_20186_ height.
        this.m_21573_().m_26519_(desired.f_82479_, target.m_20186_(), desired.f_82481_, 1.08D);
    }

    private boolean friendlyInShotLine(LivingEntity target) {
        // Returns false when the level's f_46443_ flag is set, so the check runs only where that
        // flag is clear.
        if (target == null || this.m_9236_().f_46443_) {
            return false;
        }

        Vec3 start = this.m_146892_().m_82520_(0.0D, -0.05D, 0.0D);
        Vec3 end = target.m_146892_().m_82520_(0.0D, -0.10D, 0.0D);
        // A box around the whole segment, grown by 1.4, gathers nearby friendlies; the exact test
        // follows.
        AABB area = new AABB(start, end).m_82400_(1.4D);

        for (Entity entity : this.m_9236_().m_6249_(this, area, this::isFriendlyEntity)) {
            if (entity == target) {
                continue;
            }
            // Each friendly is sampled at 0.55 of its height through m_20227_.
            Vec3 center = new Vec3(entity.m_20185_(), entity.m_20227_(0.55D), entity.m_20189_());
            if (this.distanceToSegmentSqr(start, end, center) <= FRIENDLY_SHOT_RADIUS_SQR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Projects the point onto the segment, clamps the fraction to 0..1 and returns the squared
     * distance to that closest point; from (0,0,0) to (10,0,0), point (4,1,0) gives 1.0 and point
     * (-2,0,0) gives 4.0.
     */
    private double distanceToSegmentSqr(Vec3 start, Vec3 end, Vec3 point) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = segment.m_82556_();
        // A near-zero segment would divide by almost nothing, so the start point is used instead.
        if (lengthSqr < 0.0001D) {
            return point.m_82557_(start);
        }

        double delta = point.m_82546_(start).m_82526_(segment) / lengthSqr;
        delta = Math.max(0.0D, Math.min(1.0D, delta));
        Vec3 closest = start.m_82549_(segment.m_82490_(delta));
        return point.m_82557_(closest);
    }

    /**
     * Nudges the clone away from allies closer than about 1.30 so clones and owner do not stack
     * while fighting.
     */
    private void separateFromOwnedAllies() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 push = Vec3.f_82478_;
        double radius = 1.15D;
        for (Entity entity : serverLevel.m_6249_(
                this,
                this.m_20191_().m_82377_(radius, 0.35D, radius),
                this::isFriendlyEntity
        )) {
            double deltaX = this.m_20185_() - entity.m_20185_();
            double deltaZ = this.m_20189_() - entity.m_20189_();
            double distanceSqr = deltaX * deltaX + deltaZ * deltaZ;
            // Skips allies at the same spot, where no direction exists, and those beyond squared
            // distance 1.7.
            if (distanceSqr < 0.0001D || distanceSqr > 1.7D) {
                continue;
            }
            double distance = Math.sqrt(distanceSqr);
            // Strength falls linearly from 1 at contact to 0 at 1.30; at 0.65 it is 0.5.
            double strength = (1.30D - Math.min(1.30D, distance)) / 1.30D;
            push = push.m_82520_(deltaX / distance * strength, 0.0D, deltaZ / distance * strength);
        }

        if (push.m_82556_() <= 0.0001D) {
            return;
        }

        // The summed push is normalized, so the nudge is always 0.035 no matter how many allies
        // are near.
        Vec3 movement = push.m_82541_().m_82490_(0.035D);
        this.m_5997_(movement.f_82479_, 0.0D, movement.f_82481_);
        this.f_19864_ = true;
    }

    /**
     * Friendly when either entity the source reports, or the m_19749_ of a projectile that hit
     * directly, is the owner or an allied clone.
     */
    private boolean isFriendlyDamage(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (this.isFriendlyEntity(attacker)) {
            return true;
        }
        Entity direct = source.m_7640_();
        if (this.isFriendlyEntity(direct)) {
            return true;
        }
        return direct instanceof Projectile projectile && this.isFriendlyEntity(projectile.m_19749_());
    }

    private boolean isFriendlyEntity(Entity entity) {
        // The clone itself is excluded so it is not counted as its own ally in the area searches.
        if (entity == null || entity == this) {
            return false;
        }
        if (entity instanceof Player player) {
            return this.isOwnedBy(player);
        }
        return entity instanceof PlayerCloneEntity clone && this.sharesOwnerWith(clone);
    }

    /**
     * Removes the old modifier first so the m_22135_ reading leaves it out, then adds the gap as
     * an ADDITION; a target of 5.6 over a reading of 1.0 adds 4.6.
     */
    private void scaleAttackDamage(double playerLikeDamage) {
        AttributeInstance attackDamage = this.m_21051_(Attributes.f_22281_);
        if (attackDamage == null) {
            return;
        }

        attackDamage.m_22120_(DAMAGE_SCALING_ID);
        // Floored at 0.5, so a score of 1 at multiplier 0.1 still gives 0.5 instead of 0.1.
        double targetDamage = Math.max(0.5D, playerLikeDamage * this.damageMultiplier);
        double current = attackDamage.m_22135_();
        attackDamage.m_22118_(new AttributeModifier(
                DAMAGE_SCALING_ID,
                "Skills soul clone damage scaling",
                targetDamage - current,
                AttributeModifier.Operation.ADDITION
        ));
    }

    private void discardClone() {
        // Done before m_146870_ so the removal hook finds timerCleared already set.
        this.clearOwnerTimer();
        this.m_146870_();
    }

    private void clearOwnerTimer() {
        // Skipped when already done or when the level's f_46443_ flag is set.
        if (this.timerCleared || this.m_9236_().f_46443_) {
            return;
        }
        this.timerCleared = true;
        ServerPlayer owner = this.ownerPlayer();
        // The timer is cleared only when no other living clone of this owner is found, so a
        // survivor keeps it running.
        if (owner != null && !this.hasOtherOwnedClone(owner)) {
            SkillsNetwork.sendCloneTimer(owner, false, 0);
        }
    }

    private boolean hasOtherOwnedClone(ServerPlayer owner) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Only clones inside the owner's box grown by 256 are counted; farther ones are not seen.
        return !serverLevel.m_6443_(
                PlayerCloneEntity.class,
                owner.m_20191_().m_82400_(256.0D),
                clone -> clone != this && clone.isOwnedBy(owner) && clone.m_6084_()
        ).isEmpty();
    }

    private void setBaseValue(Attribute attribute, double value) {
        AttributeInstance instance = this.m_21051_(attribute);
        // Does nothing when the clone lacks the attribute.
        if (instance != null) {
            instance.m_22100_(value);
        }
    }
}

/*
 * Runs the server side of the active and passive skills: it turns player input and game events
 * into skill effects. Input entry points pass each skill through one gate (enabled, unlocked, held
 * item and situation, cooldown), then dispatch on the skill id to a handler, and start the
 * cooldown only when the handler reports success. Many handlers apply no effect right away.
 * Instead they store an expiry tick under a state key in SkillStorage, and a later event hook
 * reads and clears it: firing an arrow, an arrow hitting, breaking a block, dealing damage or
 * blocking with a shield. Per-tick hooks drive the aim indicator, item pulling, crop growth and
 * arrow steering. They keep their working data in persistent NBT on the player, on projectiles, on
 * targets and on short-lived Marker entities, and in three scoreboard teams.
 */
package com.norrilin.skills.core;

import com.norrilin.skills.SkillsConfig;
import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.SkillsNetwork;
import com.norrilin.skills.effect.SkillEffectType;
import com.norrilin.skills.effects.SkillParticles;
import com.norrilin.skills.effects.SkillSounds;
import com.norrilin.skills.entity.PlayerCloneEntity;
import com.norrilin.skills.util.BlockTagUtil;
import com.norrilin.skills.util.ItemTagUtil;
import com.norrilin.skills.util.SafeTeleportUtil;
import com.norrilin.skills.util.TargetingUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Has no instance state; every member is static. All state lives in SkillStorage, in entity
 * persistent data and on the server scoreboard, so nothing here has to be reset between players.
 */
public final class SkillManager {
    /**
     * SkillStorage keys that arm a one-shot effect. An activation writes an expiry tick, and the
     * event hook that consumes the effect clears the key as soon as it fires.
     */
    private static final String NEXT_HOMING_ARROW = "next_arrow_homing";
    private static final String NEXT_HUNTER_MARK = "next_arrow_hunter_mark";
    private static final String NEXT_ORE_VEIN = "next_ore_break_vein";
    private static final String NEXT_ROOT_CUT = "next_root_cut";
    private static final String NEXT_SHIELD_REFLECT = "next_shield_block_reflect";
    private static final String NEXT_WHIRLWIND_ARROW = "next_whirlwind_arrow";
    private static final String NEXT_KNIGHT_BLOCK = "next_knight_block";
    private static final String DASH_BONUS = "combat_dash_bonus";
    private static final String MOUNTAIN_MAGNET = "mountain_magnet";
    private static final String FOREST_SPIRIT = "forest_spirit";
    private static final String GUARD_STANCE = "guard_stance";
    /**
     * Written straight into the player's persistent data, not through SkillStorage. It holds the
     * game tick of the last shield block that allowShieldBlockEvent let through.
     */
    private static final String LAST_SHIELD_BLOCK_TICK = "skills_last_shield_block_tick";
    private static final String BERSERKER_AXE = "berserker_axe";
    private static final String KNIGHT_COUNTER = "knight_counter_window";
    private static final String RESOURCE_COLLECTOR = "resource_collector";
    private static final String WILD_GARDEN = "wild_garden";
    /**
     * Used both as the clones' lifetime and as the duration sent to the client timer, so the two
     * always agree.
     */
    private static final int SOUL_CLONE_DURATION_TICKS = 12_000;
    /**
     * Player persistent-data keys. updateFaithfulArrowAim rewrites them every tick while the
     * player draws at a target, and prepareProjectile reads them when the arrow is released.
     */
    private static final String FAITHFUL_AIM_TICKS = "skills_faithful_aim_ticks";
    private static final String FAITHFUL_AIM_TARGET = "skills_faithful_aim_target";
    private static final String FAITHFUL_AIM_QUALITY = "skills_faithful_aim_quality";
    private static final String FAITHFUL_AIM_UNTIL = "skills_faithful_aim_until";
    /**
     * Projectile persistent-data keys: the UUID of the entity the arrow steers toward, and the
     * UUID of the Marker it steers at.
     */
    private static final String PROJECTILE_HOMING_TARGET = "skills_homing_target";
    private static final String PROJECTILE_LEAD_ENTITY = "skills_lead_entity";
    /**
     * Set on the Marker entities this class spawns, so the tick loop and discardLeadEntity only
     * ever remove markers that they own.
     */
    private static final String PROJECTILE_LEAD_MARKER = "skills_arrow_lead_marker";
    private static final String PROJECTILE_LEAD_UNTIL = "skills_arrow_lead_until";
    /**
     * Names of the three scoreboard teams used to colour the glow on aimed targets, one team per
     * quality band.
     */
    private static final String AIM_TEAM_RED = "skills_aim_red";
    private static final String AIM_TEAM_YELLOW = "skills_aim_yellow";
    private static final String AIM_TEAM_GREEN = "skills_aim_green";

    private SkillManager() {
    }

    /**
     * Records which input started an activation. isContextAllowed compares it per skill. MANUAL
     * relaxes the sneaking and action requirements of several skills, while MENU is the only
     * action some skills accept.
     */
    public enum ActivationAction {
        MANUAL,
        MENU,
        RIGHT_CLICK_ITEM,
        MELEE_ATTACK,
        BLOCK_BREAK
    }

    private static Component tc(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static Component activeSkillName(ActiveSkill skill) {
        return tc(skill.translationKey());
    }

    /**
     * Sends a client-side effect packet to this player. The radius is narrowed to a float for the
     * packet.
     */
    private static void visual(ServerPlayer player, SkillEffectType type, Vec3 origin, Vec3 direction, Vec3 target, double radius, int durationTicks) {
        SkillsNetwork.sendVisual(player, type, origin, direction, target, (float) radius, durationTicks);
    }

    /**
     * Fires the player's selected skill, or the first usable one if the selection is stale.
     * toggleOff is read before activation because toggleMountainMagnet flips the magnet state:
     * asking afterwards would give the opposite answer. The cooldown starts only when the gate
     * passed, the handler returned true, the call was not a toggle-off and the skill uses
     * cooldowns at all.
     */
    public static void useSelectedActiveSkill(ServerPlayer player) {
        Optional<ActiveSkill> selected = selectedOrFirstUnlocked(player);
        if (selected.isEmpty()) {
            action(player, tc("message.skills.no_active"), ChatFormatting.RED);
            return;
        }
        ActiveSkill skill = selected.get();
        boolean toggleOff = isToggleOffRequest(player, skill);
        if (beginContextSkill(player, skill, SkillActivationContext.of(player, ActivationAction.MANUAL)) && activate(player, skill) && !toggleOff && shouldStartCooldown(skill)) {
            CooldownManager.start(player, skill);
        }
    }

    /**
     * Cycles the selection through the unlocked and enabled skills, in registry order. If the
     * stored id is missing from the list, index stays -1 and the first skill is chosen. With three
     * skills and the current one at index 2, (2 + 1) % 3 = 0 wraps back to the start.
     */
    public static void switchActiveSkill(ServerPlayer player) {
        List<ActiveSkill> skills = unlockedEnabledActiveSkills(player);
        if (skills.isEmpty()) {
            action(player, tc("message.skills.no_active"), ChatFormatting.RED);
            return;
        }
        String current = SkillStorage.selectedActive(player);
        int index = -1;
        for (int i = 0; i < skills.size(); i++) {
            if (skills.get(i).id().equals(current)) {
                index = i;
                break;
            }
        }
        ActiveSkill next = skills.get((index + 1) % skills.size());
        SkillStorage.setSelectedActive(player, next.id());
        action(player, tc("message.skills.active.selected", activeSkillName(next)), ChatFormatting.GOLD);
    }

    public static boolean useContextSkill(ServerPlayer player, String skillId) {
        return useContextSkill(player, skillId, SkillActivationContext.of(player, ActivationAction.MANUAL));
    }

    public static boolean useContextSkill(ServerPlayer player, String skillId, ActivationAction action) {
        return useContextSkill(player, skillId, SkillActivationContext.of(player, action));
    }

    /**
     * Returns true only when the gate passed and the handler reported success. The caller can
     * therefore tell whether anything happened, for example whether handleMeleeContextAttack
     * actually dashed.
     */
    private static boolean useContextSkill(ServerPlayer player, String skillId, SkillActivationContext context) {
        Optional<ActiveSkill> optional = SkillRegistry.active(skillId);
        if (optional.isEmpty()) {
            return false;
        }
        ActiveSkill skill = optional.get();
        if (!beginContextSkill(player, skill, context)) {
            return false;
        }
        boolean toggleOff = isToggleOffRequest(player, skill);
        if (activate(player, skill, context)) {
            if (!toggleOff && shouldStartCooldown(skill)) {
                CooldownManager.start(player, skill);
            }
            return true;
        }
        return false;
    }

    /**
     * Rejects a null target, a clone, any player, and a target that fails m_6084_. Then it orders
     * every clone owned by this player within a 96-block box around them to attack.
     */
    public static void commandCloneAttack(ServerPlayer player, LivingEntity target) {
        if (target == null || target instanceof PlayerCloneEntity || target instanceof Player || !target.m_6084_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        for (PlayerCloneEntity clone : level.m_6443_(PlayerCloneEntity.class, player.m_20191_().m_82400_(96.0), owned -> owned.isOwnedBy(player))) {
            clone.commandAttack(target);
        }
    }

    /**
     * The early m_6144_ test is the same call that SkillActivationContext stores as sneaking, and
     * a main-hand melee weapon is required. The struck entity goes into the context as its target,
     * so activateDash jumps to it instead of searching along the look direction.
     */
    public static boolean handleMeleeContextAttack(ServerPlayer player, Entity target) {
        if (!player.m_6144_() || !(target instanceof LivingEntity) || !ItemTagUtil.isMeleeWeapon(player.m_21205_())) {
            return false;
        }
        return useContextSkill(player, "combat_dash", SkillActivationContext.of(player, ActivationAction.MELEE_ATTACK, (LivingEntity) target, null, null));
    }

    /**
     * Runs every player tick. The aim update runs each tick, while the magnet pull and the crop
     * growth are spaced by the player's tick counter. The magnet only pulls ore drops at most 120
     * ticks old, within 12 blocks by default.
     */
    public static void tickPlayer(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        updateFaithfulArrowAim(player, now);
        if (player.f_19797_ % 10 == 0 && SkillStorage.hasLiveState(player, MOUNTAIN_MAGNET, now)) {
            pullNearbyItems(player, SkillsConfig.skillDouble("mining_magnet_radius", 12.0D), ItemTagUtil::isOreDrop, 120);
        }
        // Clamped to at least 1 so a zero or negative config value cannot cause a modulo by zero.
        // The default of 100 means one growth pass every 100 ticks.
        int livingSoilInterval = Math.max(1, SkillsConfig.skillInt("living_soil_interval_ticks", 100));
        if (player.f_19797_ % livingSoilInterval == 0 && SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_FARMING_LIVING_SOIL)) {
            growNearbyCrops(player, player.m_284548_(), player.m_20183_(), SkillsConfig.skillInt("living_soil_radius", 6), SkillsConfig.skillInt("living_soil_max_plants", 5), true);
        }
    }

    /**
     * Tracks how long the player has held a drawn bow or crossbow on the same enemy, and turns
     * that into a quality value from 0 to 1. Any failed precondition clears all aim data, so an
     * interrupted draw starts over.
     */
    private static void updateFaithfulArrowAim(ServerPlayer player, long now) {
        if (!SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_ARCHERY_HOMING_ARROW) || !player.m_6117_() || !ItemTagUtil.isBowOrCrossbow(player.m_21211_())) {
            clearFaithfulAim(player);
            return;
        }

        Optional<AimCandidate> candidate = findAimCandidate(player,
            SkillsConfig.skillDouble("archery_faithful_indicator_radius", 28.0D),
            SkillsConfig.skillDouble("archery_faithful_indicator_angle_degrees", 28.0D));
        if (candidate.isEmpty()) {
            clearFaithfulAim(player);
            return;
        }

        CompoundTag data = player.getPersistentData();
        LivingEntity target = candidate.get().target();
        // The counter grows only while the best candidate keeps the same UUID. Switching target
        // restarts it at 1 and takes the old target out of its aim team.
        int aimTicks = data.m_128403_(FAITHFUL_AIM_TARGET) && data.m_128342_(FAITHFUL_AIM_TARGET).equals(target.m_20148_())
            ? data.m_128451_(FAITHFUL_AIM_TICKS) + 1
            : 1;
        int requiredTicks = Math.max(1, SkillsConfig.skillInt("archery_faithful_required_aim_ticks", 35));
        double charge = Math.min(1.0D, aimTicks / (double) requiredTicks);
        // Line accuracy weighs 65 percent and hold time 35 percent. For example, lineQuality 0.8
        // with 20 of 35 ticks held gives charge 0.571, so quality is 0.52 + 0.20 = 0.72.
        double quality = clamp(candidate.get().lineQuality() * 0.65D + charge * 0.35D, 0.0D, 1.0D);

        if (data.m_128403_(FAITHFUL_AIM_TARGET) && !data.m_128342_(FAITHFUL_AIM_TARGET).equals(target.m_20148_())) {
            removeFromAimTeams(player.f_8924_.m_129896_(), data.m_128342_(FAITHFUL_AIM_TARGET).toString());
        }
        data.m_128362_(FAITHFUL_AIM_TARGET, target.m_20148_());
        data.m_128405_(FAITHFUL_AIM_TICKS, aimTicks);
        data.m_128350_(FAITHFUL_AIM_QUALITY, (float) quality);
        // Marks the quality as fresh for 10 ticks. prepareProjectile ignores it afterwards, so a
        // stale value from an earlier draw cannot make an arrow faithful.
        data.m_128356_(FAITHFUL_AIM_UNTIL, now + 10L);

        int interval = Math.max(1, SkillsConfig.skillInt("archery_faithful_indicator_interval_ticks", 4));
        if (player.f_19797_ % interval == 0) {
            // The indicator and the glow last a few ticks longer than the send interval, so they
            // overlap the next refresh and do not flicker.
            SkillsNetwork.sendAimIndicator(player, true, (float) quality, interval + 6);
            applyAimGlow(player, target, quality, interval + 8);
        }
    }

    /**
     * Picks, among valid enemies inside a box of the given radius that pass m_142582_, the one
     * closest to the centre of a cone around the look direction. The box corners reach past the
     * radius, hence the distance check.
     */
    private static Optional<AimCandidate> findAimCandidate(ServerPlayer player, double radius, double maxAngleDegrees) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        double minDot = Math.cos(Math.toRadians(maxAngleDegrees));
        return level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                entity -> TargetingUtil.isValidEnemy(player, entity) && player.m_142582_(entity)).stream()
            .map(entity -> {
                Vec3 direction = entity.m_146892_().m_82546_(eye);
                double distance = direction.m_82553_();
                // Zero distance is skipped so the direction is never normalised from a zero
                // vector.
                if (distance <= 0.0001D || distance > radius) {
                    return null;
                }
                double dot = direction.m_82541_().m_82526_(look);
                if (dot < minDot) {
                    return null;
                }
                // Rescales the cosine from the range minDot to 1 into the range 0 to 1. With a
                // 28-degree cone, minDot is about 0.883. An enemy 14 degrees off has a cosine of
                // about 0.970, so lineQuality is (0.970 - 0.883) / 0.117, about 0.74. The max
                // picks the best-aligned enemy, not the nearest one.
                double lineQuality = clamp((dot - minDot) / Math.max(0.0001D, 1.0D - minDot), 0.0D, 1.0D);
                return new AimCandidate(entity, lineQuality);
            })
            .filter(candidate -> candidate != null)
            .max(Comparator.comparingDouble(AimCandidate::lineQuality));
    }

    private static DustParticleOptions aimIndicatorParticle(double quality) {
        double greenThreshold = SkillsConfig.skillDouble("archery_faithful_green_threshold", 0.85D);
        if (quality >= greenThreshold) {
            return SkillParticles.EMERALD_GREEN;
        }
        if (quality >= 0.45D) {
            return SkillParticles.DARK_GOLD;
        }
        return SkillParticles.REDSTONE_RED;
    }

    /**
     * Shows aim quality by putting the target's scoreboard entry (m_20149_) into a coloured team
     * and giving it a short effect. Uses the same thresholds as elsewhere: the configured green
     * threshold (default 0.85), then 0.45 for yellow, and red below that.
     */
    private static void applyAimGlow(ServerPlayer player, LivingEntity target, double quality, int durationTicks) {
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        ChatFormatting color = quality >= SkillsConfig.skillDouble("archery_faithful_green_threshold", 0.85D)
            ? ChatFormatting.GREEN
            : quality >= 0.45D ? ChatFormatting.YELLOW : ChatFormatting.RED;
        PlayerTeam team = getOrCreateAimTeam(scoreboard, aimTeamName(color), color);
        String entry = target.m_20149_();
        // An entry can sit in only one of these teams, so it is taken out of the other two before
        // it joins the team for the current band.
        removeFromAimTeams(scoreboard, entry);
        scoreboard.m_6546_(entry, team);
        // Lasts at least 6 ticks even when the caller passes a shorter duration.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Math.max(6, durationTicks), 0, false, false, false));
    }

    /**
     * Creates the team once, with visibility and collision rules set to NEVER, and reapplies the
     * colour on every call, so an existing team keeps its band colour.
     */
    private static PlayerTeam getOrCreateAimTeam(Scoreboard scoreboard, String name, ChatFormatting color) {
        PlayerTeam team = scoreboard.m_83489_(name);
        if (team == null) {
            team = scoreboard.m_83492_(name);
            team.m_83346_(Team.Visibility.NEVER);
            team.m_83344_(Team.CollisionRule.NEVER);
        }
        team.m_83351_(color);
        return team;
    }

    /**
     * Every colour other than GREEN and YELLOW maps to the red team.
     */
    private static String aimTeamName(ChatFormatting color) {
        return switch (color) {
            case GREEN -> AIM_TEAM_GREEN;
            case YELLOW -> AIM_TEAM_YELLOW;
            default -> AIM_TEAM_RED;
        };
    }

    private static void removeFromAimTeams(Scoreboard scoreboard, String entry) {
        for (String teamName : List.of(AIM_TEAM_RED, AIM_TEAM_YELLOW, AIM_TEAM_GREEN)) {
            PlayerTeam team = scoreboard.m_83489_(teamName);
            if (team != null && team.m_6809_().contains(entry)) {
                scoreboard.m_6519_(entry, team);
            }
        }
    }

    /**
     * hadAim is read before the keys are removed. That way the client gets the "indicator off"
     * packet once, when aim ends, instead of on every idle tick. The team entry is the target's
     * UUID string (m_20149_), so it is removed even when the target is gone.
     */
    private static void clearFaithfulAim(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean hadAim = data.m_128441_(FAITHFUL_AIM_TICKS);
        if (data.m_128403_(FAITHFUL_AIM_TARGET)) {
            removeFromAimTeams(player.f_8924_.m_129896_(), data.m_128342_(FAITHFUL_AIM_TARGET).toString());
        }
        data.m_128473_(FAITHFUL_AIM_TICKS);
        data.m_128473_(FAITHFUL_AIM_TARGET);
        data.m_128473_(FAITHFUL_AIM_QUALITY);
        data.m_128473_(FAITHFUL_AIM_UNTIL);
        if (hadAim) {
            SkillsNetwork.sendAimIndicator(player, false, 0.0F, 0);
        }
    }

    /**
     * Scans every entity in the level each tick. Lead markers are removed once their refreshed
     * expiry has passed. Projectiles owned by a ServerPlayer are steered while they carry a homing
     * or eagle-eye flag and skills_homing_until has not passed; otherwise only their lead marker
     * is released.
     */
    public static void tickHomingProjectiles(ServerLevel level) {
        long now = level.m_46467_();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Marker marker && marker.getPersistentData().m_128471_(PROJECTILE_LEAD_MARKER)) {
                if (marker.getPersistentData().m_128454_(PROJECTILE_LEAD_UNTIL) < now) {
                    marker.m_146870_();
                }
                continue;
            }

            if (!(entity instanceof Projectile projectile) || !(projectile.m_19749_() instanceof ServerPlayer player)) {
                continue;
            }
            CompoundTag data = projectile.getPersistentData();
            if ((!data.m_128471_("skills_homing_arrow") && !data.m_128471_("skills_eagle_eye_arrow")) || data.m_128454_("skills_homing_until") < now) {
                discardLeadEntity(level, data);
                continue;
            }
            steerProjectile(level, player, projectile);
        }
    }

    /**
     * Runs when an arrow is fired and copies armed player states onto it as projectile flags.
     * Non-arrow projectiles are ignored. Its 9-degree fallback cone is much narrower than the 28
     * degrees the indicator uses, so only a fairly direct aim gets a locked target.
     */
    public static void prepareProjectile(Projectile projectile, ServerPlayer player) {
        if (!(projectile instanceof AbstractArrow)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        CompoundTag data = projectile.getPersistentData();
        Optional<AimCandidate> aimedTarget = findAimCandidate(player,
            SkillsConfig.skillDouble("archery_faithful_indicator_radius", 28.0D),
            SkillsConfig.skillDouble("archery_faithful_indicator_angle_degrees", 9.0D));
        boolean nextHomingArrow = SkillStorage.hasLiveState(player, NEXT_HOMING_ARROW, now);
        // The homing charge is used up only when a target was found. A shot with nothing in the
        // cone leaves NEXT_HOMING_ARROW armed for the next arrow.
        if (nextHomingArrow && aimedTarget.isPresent()) {
            data.m_128379_("skills_homing_arrow", true);
            data.m_128356_("skills_homing_until", now + SkillsConfig.skillInt("archery_homing_duration_ticks", 100));
            data.m_128362_(PROJECTILE_HOMING_TARGET, aimedTarget.get().target().m_20148_());
            SkillStorage.clearState(player, NEXT_HOMING_ARROW);
        }
        // Hunter mark and whirlwind are used up on any arrow, whether or not anything was aimed
        // at.
        if (SkillStorage.hasLiveState(player, NEXT_HUNTER_MARK, now)) {
            data.m_128379_("skills_hunter_mark_arrow", true);
            SkillStorage.clearState(player, NEXT_HUNTER_MARK);
        }
        if (SkillStorage.hasLiveState(player, NEXT_WHIRLWIND_ARROW, now)) {
            data.m_128379_("skills_whirlwind_arrow", true);
            SkillStorage.clearState(player, NEXT_WHIRLWIND_ARROW);
        }
        // The eagle-eye and faithful blocks run after the homing block and overwrite its target
        // and skills_homing_until, so the last matching block sets the steering window.
        if (SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_ARCHERY_EAGLE_EYE)
                && SkillsConfig.skillDouble("archery_eagle_eye_correction_strength", 0.014D) > 0.0D
                && aimedTarget.isPresent()) {
            data.m_128379_("skills_eagle_eye_arrow", true);
            data.m_128362_(PROJECTILE_HOMING_TARGET, aimedTarget.get().target().m_20148_());
            data.m_128356_("skills_homing_until", now + SkillsConfig.skillInt("archery_eagle_eye_duration_ticks", 60));
            if (SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_ARCHERY_HOMING_ARROW)) {
                CompoundTag playerData = player.getPersistentData();
                float quality = playerData.m_128457_(FAITHFUL_AIM_QUALITY);
                // Upgrades the arrow only if the aim quality was written within the last 10 ticks
                // and reaches the green threshold. The target stored during the draw then replaces
                // the one found at release.
                if (playerData.m_128454_(FAITHFUL_AIM_UNTIL) >= now && quality >= SkillsConfig.skillDouble("archery_faithful_green_threshold", 0.85D)) {
                    data.m_128379_("skills_faithful_arrow", true);
                    data.m_128350_("skills_faithful_quality", quality);
                    if (playerData.m_128403_(FAITHFUL_AIM_TARGET)) {
                        data.m_128362_(PROJECTILE_HOMING_TARGET, playerData.m_128342_(FAITHFUL_AIM_TARGET));
                    }
                    data.m_128356_("skills_homing_until", now + SkillsConfig.skillInt("archery_faithful_duration_ticks", 80));
                }
            }
        }
        // Arrows carrying any armed skill flag get 4 percent more speed. The length check keeps a
        // near-zero motion from being scaled.
        if (data.m_128471_("skills_homing_arrow") || data.m_128471_("skills_hunter_mark_arrow") || data.m_128471_("skills_whirlwind_arrow")) {
            Vec3 motion = projectile.m_20184_();
            if (motion.m_82556_() > 0.0001D) {
                projectile.m_20256_(motion.m_82490_(1.04D));
            }
            SkillParticles.send(player.m_284548_(), SkillParticles.DARK_GOLD, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 10, 0.16D, 0.01D);
        }
    }

    /**
     * Applies arrow effects when an owned projectile hits a living target. A hunter-mark arrow
     * only places the mark and returns early, so it never also triggers the mark bonus or the
     * other flags. Every other arrow first cashes in an existing mark, then adds the bonus for
     * each flag it carries; the flags stack.
     */
    public static void handleProjectileImpact(Projectile projectile, ServerPlayer player, LivingEntity target) {
        CompoundTag data = projectile.getPersistentData();
        long now = player.m_9236_().m_46467_();
        if (data.m_128471_("skills_hunter_mark_arrow")) {
            // Re-marking resets the owner, the expiry and the used flag, so every new mark grants
            // one fresh bonus.
            CompoundTag targetData = target.getPersistentData();
            targetData.m_128362_("skills_hunter_owner", player.m_20148_());
            targetData.m_128356_("skills_hunter_until", now + SkillsConfig.skillInt("archery_hunter_mark_duration_ticks", 240));
            targetData.m_128379_("skills_hunter_bonus_used", false);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, SkillsConfig.skillInt("archery_hunter_mark_duration_ticks", 240), 0, false, false));
            SkillParticles.ring(player.m_284548_(), target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D), SkillParticles.DARK_GOLD, 0.75D, 24);
            SkillSounds.play(player, SoundEvents.f_11686_, 0.5F, 1.4F);
            if (SkillsConfig.skillVisualFlag("hunterMarkParticlesEnabled", true)) {
                Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                visual(player, SkillEffectType.HUNTER_MARK_IMPACT, player.m_20182_(), target.m_20182_().m_82546_(player.m_20182_()), center, 1.0D, 18);
            }
            discardLeadEntity(player.m_284548_(), data);
            return;
        }
        applyHunterBonusIfMarked(player, target, now);
        if (data.m_128471_("skills_homing_arrow")) {
            target.m_6469_(player.m_269291_().m_269075_(player), 1.5F);
            SkillParticles.send(player.m_284548_(), ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 12, 0.24D, 0.03D);
        }
        if (data.m_128471_("skills_eagle_eye_arrow")) {
            target.m_6469_(player.m_269291_().m_269075_(player), (float) SkillsConfig.skillDouble("archery_eagle_eye_bonus_damage", 1.0D));
            SkillParticles.send(player.m_284548_(), SkillParticles.DARK_GOLD, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 5, 0.18D, 0.01D);
        }
        if (data.m_128471_("skills_whirlwind_arrow")) {
            activateWhirlwindImpact(player, projectile.m_20182_());
        }
        discardLeadEntity(player.m_284548_(), data);
    }

    /**
     * A sneaking player breaking an ore with a pickaxe, or a log with an axe, triggers the skill
     * straight away. beginContextSkill inside the filter both gates it and reports failures, and
     * success starts the cooldown and returns before any armed state is touched. Otherwise a
     * previously armed state is consumed by the next matching block.
     */
    public static void handleBlockBreak(ServerPlayer player, BlockPos origin, BlockState state) {
        long now = player.m_9236_().m_46467_();
        SkillActivationContext blockBreakContext = SkillActivationContext.of(player, ActivationAction.BLOCK_BREAK, null, origin, state);
        if (player.m_6144_() && BlockTagUtil.isOre(state) && ItemTagUtil.isPickaxe(player.m_21205_())
                && SkillRegistry.active("mining_miner_strike").filter(skill -> beginContextSkill(player, skill, blockBreakContext)).isPresent()) {
            SkillRegistry.active("mining_miner_strike").ifPresent(skill -> CooldownManager.start(player, skill));
            veinMine(player, origin, state);
            return;
        }
        if (player.m_6144_() && BlockTagUtil.isLog(state) && ItemTagUtil.isAxe(player.m_21205_())
                && SkillRegistry.active("woodcutting_root_cut").filter(skill -> beginContextSkill(player, skill, blockBreakContext)).isPresent()) {
            SkillRegistry.active("woodcutting_root_cut").ifPresent(skill -> CooldownManager.start(player, skill));
            cutVerticalLogs(player, origin, state);
            return;
        }
        if (BlockTagUtil.isOre(state) && SkillStorage.hasLiveState(player, NEXT_ORE_VEIN, now)) {
            SkillStorage.clearState(player, NEXT_ORE_VEIN);
            veinMine(player, origin, state);
        }
        if (BlockTagUtil.isLog(state) && SkillStorage.hasLiveState(player, NEXT_ROOT_CUT, now)) {
            SkillStorage.clearState(player, NEXT_ROOT_CUT);
            cutVerticalLogs(player, origin, state);
        }
    }

    /**
     * Fires only on ores, and only when a random roll falls below the configured chance (default
     * 0.2, so about one ore in five). It then highlights the nearest separate vein of the same
     * family.
     */
    public static void revealOreSense(ServerPlayer player, BlockPos origin, BlockState state) {
        if (!BlockTagUtil.isOre(state) || player.m_217043_().m_188500_() >= SkillsConfig.skillDouble("mining_ore_sense_chance", 0.2D)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        int radius = SkillsConfig.skillInt("mining_ore_sense_radius", 30);
        findNearbySeparateOreVein(level, origin, state, radius)
            .ifPresent(target -> revealOreSenseVein(player, level, target));
    }

    /**
     * Only melee-weapon hits are changed. Bonuses are applied in a fixed order and added up, for
     * example a base of 6, plus 2 from instinct and 3 from the dash, gives 11. The dash bonus and
     * the knight counter are each consumed by the first hit that uses them.
     */
    public static void applyAttackDamageModifiers(LivingDamageEvent event, ServerPlayer player, LivingEntity target) {
        ItemStack weapon = player.m_21205_();
        if (!ItemTagUtil.isMeleeWeapon(weapon)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        float amount = event.getAmount();
        amount = applyCombatInstinct(player, target, amount, now);
        if (SkillStorage.hasLiveState(player, DASH_BONUS, now)) {
            amount += (float) SkillsConfig.skillDouble("combat_dash_bonus_damage", 3.0D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, SkillsConfig.skillInt("combat_dash_invisibility_ticks", 120), 0, false, false, false));
            SkillStorage.clearState(player, DASH_BONUS);
        }
        if (SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_COMBO_BERSERKER_AXE) && ItemTagUtil.isAxe(weapon)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, SkillsConfig.skillInt("combo_berserker_strength_ticks", 100), 1, false, true));
            SkillParticles.send(player.m_284548_(), SkillParticles.DARK_GOLD, target.m_20185_(), target.m_20186_() + 0.7D, target.m_20189_(), 12, 0.28D, 0.02D);
        }
        if (SkillStorage.hasLiveState(player, KNIGHT_COUNTER, now)) {
            amount += (float) SkillsConfig.skillDouble("combo_knight_bonus_damage", 5.0D);
            target.m_5997_(player.m_20154_().f_82479_ * 0.8D, 0.15D, player.m_20154_().f_82481_ * 0.8D);
            SkillStorage.clearState(player, KNIGHT_COUNTER);
        }
        event.setAmount(amount);
    }

    /**
     * Guard stance scales incoming damage by 1 minus the reduction: 10 damage at the default 0.35
     * becomes 6.5. The clamp keeps a reduction setting above 1 from producing negative damage.
     */
    public static void applyIncomingDamageModifiers(LivingDamageEvent event, ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        float amount = event.getAmount();
        if (SkillStorage.hasLiveState(player, GUARD_STANCE, now)) {
            amount *= (float) (1.0D - SkillsConfig.skillDouble("defense_guard_stance_reduction", 0.35D));
        }
        event.setAmount(Math.max(0.0F, amount));
    }

    /**
     * Limits how often shield blocks count. An interval of 0 or less turns the limit off, and a
     * stored tick of 0 means no block yet. With the default of 4, a block at tick 100 passes, one
     * at 102 is refused and one at 104 passes. Refused blocks do not update the stored tick and do
     * not wear the shield.
     */
    public static boolean allowShieldBlockEvent(ShieldBlockEvent event, ServerPlayer player) {
        int interval = Math.max(0, SkillsConfig.skillInt("defense_shield_block_min_interval_ticks", 4));
        if (interval <= 0) {
            return true;
        }
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        long last = data.m_128454_(LAST_SHIELD_BLOCK_TICK);
        if (last > 0L && now - last < interval) {
            event.setShieldTakesDamage(false);
            return false;
        }
        data.m_128356_(LAST_SHIELD_BLOCK_TICK, now);
        return true;
    }

    /**
     * A reflect charge is used up on the first block. The shield takes no damage, every enemy
     * within the radius is pushed outward and given an effect, and the wave effect is shown. A
     * knight charge is turned into a counter window that applyAttackDamageModifiers spends on the
     * next melee hit.
     */
    public static void handleShieldBlock(ShieldBlockEvent event, ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        if (SkillStorage.hasLiveState(player, NEXT_SHIELD_REFLECT, now)) {
            SkillStorage.clearState(player, NEXT_SHIELD_REFLECT);
            event.setShieldTakesDamage(false);
            double radius = SkillsConfig.skillDouble("defense_reflect_radius", 4.0D);
            for (LivingEntity enemy : TargetingUtil.enemiesInBox(player, player.m_20191_().m_82400_(radius))) {
                Vec3 away = enemy.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                enemy.m_5997_(away.f_82479_ * 1.18D, 0.28D, away.f_82481_ * 1.18D);
                enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
            }
            shieldExplosionWave(player, radius);
            SkillSounds.play(player, SoundEvents.f_12346_, 1.0F, 0.65F);
            if (SkillsConfig.skillVisualFlag("shieldWaveEffectEnabled", true)) {
                visual(player, SkillEffectType.SHIELD_WAVE, player.m_20182_(), horizontalLook(player), player.m_20182_(), radius, 18);
            }
        }
        if (SkillStorage.hasLiveState(player, NEXT_KNIGHT_BLOCK, now)) {
            SkillStorage.clearState(player, NEXT_KNIGHT_BLOCK);
            SkillStorage.setStateLong(player, KNIGHT_COUNTER, now + SkillsConfig.skillInt("combo_knight_counter_window_ticks", 80));
            action(player, tc("message.skills.next_hit_charged"), ChatFormatting.GOLD);
        }
    }

    private static boolean activate(ServerPlayer player, ActiveSkill skill) {
        return activate(player, skill, SkillActivationContext.of(player, ActivationAction.MANUAL));
    }

    /**
     * Dispatches on the skill id. The return value decides whether the caller starts a cooldown,
     * and unknown ids return false, so they never do.
     */
    private static boolean activate(ServerPlayer player, ActiveSkill skill, SkillActivationContext context) {
        return switch (skill.id()) {
            case "combat_dash" -> activateDash(player, context.target());
            case "combat_blade_rift" -> activateBladeRift(player);
            case "archery_homing_arrow" -> prepareNextArrow(player, NEXT_HOMING_ARROW, tc("message.skills.prepare.homing_arrow"));
            case "archery_hunter_mark" -> prepareNextArrow(player, NEXT_HUNTER_MARK, tc("message.skills.prepare.hunter_mark"));
            case "mining_miner_strike" -> prepareToolState(player, ItemTagUtil::isPickaxe, NEXT_ORE_VEIN, 200, tc("message.skills.need.pickaxe"), tc("message.skills.prepare.ore_vein"));
            case "mining_mountain_magnet" -> toggleMountainMagnet(player);
            case "woodcutting_root_cut" -> prepareToolState(player, ItemTagUtil::isAxe, NEXT_ROOT_CUT, 200, tc("message.skills.need.axe"), tc("message.skills.prepare.root_cut"));
            case "woodcutting_forest_spirit" -> activateForestSpirit(player);
            case "farming_fast_harvest" -> activateFastHarvest(player);
            case "defense_guard_stance" -> activateGuardStance(player);
            case "defense_reflecting_shield" -> prepareReflectShield(player);
            case "combo_battle_whirlwind" -> prepareNextArrow(player, NEXT_WHIRLWIND_ARROW, tc("message.skills.prepare.whirlwind_arrow"));
            case "combo_berserker_axe" -> activateAlwaysOnBerserkerAxe(player);
            case "combo_knightly_breakthrough" -> prepareKnightlyBreakthrough(player);
            case "combo_soul_clone" -> activateSoulClone(player);
            case "combo_resource_collector" -> activateTimedState(player, RESOURCE_COLLECTOR, SkillsConfig.skillInt("combo_resource_collector_duration_ticks", 400), tc("message.skills.resource_collector.active"));
            case "combo_wild_garden" -> activateWildGarden(player);
            default -> false;
        };
    }

    /**
     * Gate checks in a fixed order: config enabled, unlocked, context, cooldown. Each failure
     * sends its own red message. The cooldown check is skipped for the magnet and for toggle-off
     * requests, so those always get through.
     */
    private static boolean beginContextSkill(ServerPlayer player, ActiveSkill skill, SkillActivationContext context) {
        if (!SkillsConfig.isSkillEnabled(skill.id())) {
            action(player, tc("message.skills.skill_disabled"), ChatFormatting.RED);
            return false;
        }
        if (!SkillRegistry.isUnlocked(player, skill)) {
            action(player, tc("message.skills.skill_locked"), ChatFormatting.RED);
            return false;
        }
        if (!isContextAllowed(player, skill, context)) {
            return false;
        }
        if (shouldStartCooldown(skill) && !isToggleOffRequest(player, skill) && !CooldownManager.isReady(player, skill)) {
            action(player, tc("message.skills.active.cooldown", activeSkillName(skill), CooldownManager.remainingSeconds(player, skill)), ChatFormatting.RED);
            return false;
        }
        return true;
    }

    /**
     * Per-skill rules on held items, input kind and movement. Most checks accept an item in either
     * hand. MANUAL waives the sneaking and action rules where they are combined with isManual,
     * while hunter mark, guard stance and reflecting shield accept only MENU. A null blockState
     * (no block involved) passes the ore and log checks. Skills without a case are always allowed.
     */
    private static boolean isContextAllowed(ServerPlayer player, ActiveSkill skill, SkillActivationContext context) {
        return switch (skill.id()) {
            case "combat_dash" -> requireContext(player, context.holdingMeleeWeapon()
                    && (context.isManual() || context.action == ActivationAction.MELEE_ATTACK)
                    && (context.isManual() || context.sneaking), tc("message.skills.context.combat_dash"));
            case "combat_blade_rift" -> requireContext(player, context.holdingMeleeWeapon()
                    && (context.isManual() || context.action == ActivationAction.RIGHT_CLICK_ITEM)
                    && (context.isManual() || context.sneaking)
                    && context.onGround && !context.falling, tc("message.skills.context.blade_rift"));
            case "mining_miner_strike" -> requireContext(player, context.holdingPickaxe()
                    && (context.isManual() || context.action == ActivationAction.BLOCK_BREAK)
                    && (context.blockState == null || BlockTagUtil.isOre(context.blockState)), tc("message.skills.context.miner_strike"));
            case "mining_mountain_magnet" -> requireContext(player, context.holdingPickaxe()
                    && (context.isManual() || context.sneaking), tc("message.skills.context.mountain_magnet"));
            case "woodcutting_root_cut" -> requireContext(player, context.holdingAxe()
                    && (context.blockState == null || BlockTagUtil.isLog(context.blockState)), tc("message.skills.context.root_cut"));
            case "woodcutting_forest_spirit" -> requireContext(player, context.holdingAxe()
                    && (context.isManual() || context.sneaking), tc("message.skills.context.forest_spirit"));
            case "archery_homing_arrow", "combo_battle_whirlwind" -> requireContext(player, context.holdingBowOrCrossbow(), tc("message.skills.need.bow_crossbow"));
            case "archery_hunter_mark" -> requireContext(player, context.holdingBowOrCrossbow()
                    && context.action == ActivationAction.MENU, tc("message.skills.context.hunter_mark"));
            case "defense_guard_stance" -> requireContext(player, (context.holdingShield() || equippedArmorPieces(player) > 0)
                    && context.action == ActivationAction.MENU, tc("message.skills.context.guard_stance"));
            case "defense_reflecting_shield" -> requireContext(player, context.holdingShield()
                    && context.action == ActivationAction.MENU, tc("message.skills.context.reflecting_shield"));
            case "combo_knightly_breakthrough" -> requireContext(player, context.holdingShield(), tc("message.skills.need.shield"));
            default -> true;
        };
    }

    private static boolean requireContext(ServerPlayer player, boolean condition, Component message) {
        if (!condition) {
            action(player, message, ChatFormatting.RED);
            return false;
        }
        return true;
    }

    /**
     * The magnet is the only toggled skill. Pressing it while its state is live means "turn off".
     */
    private static boolean isToggleOffRequest(ServerPlayer player, ActiveSkill skill) {
        return "mining_mountain_magnet".equals(skill.id()) && SkillStorage.hasLiveState(player, MOUNTAIN_MAGNET, player.m_9236_().m_46467_());
    }

    private static boolean shouldStartCooldown(ActiveSkill skill) {
        return !"mining_mountain_magnet".equals(skill.id());
    }

    /**
     * Refuses when m_21255_ or m_20159_ holds. A context target that passes m_6084_ wins over the
     * look search. The landing spot is checked only when safe teleport is enabled in the config.
     * After the teleport, the player faces the target's eyes and gets the effect, and DASH_BONUS
     * opens a window (60 ticks by default) for the next melee hit.
     */
    private static boolean activateDash(ServerPlayer player, LivingEntity contextTarget) {
        if (player.m_21255_() || player.m_20159_()) {
            action(player, tc("message.skills.dash.unavailable"), ChatFormatting.RED);
            return false;
        }
        double radius = SkillsConfig.skillDouble("combat_dash_radius", 15.0D);
        Optional<LivingEntity> target = contextTarget != null && contextTarget.m_6084_()
            ? Optional.of(contextTarget)
            : TargetingUtil.findLookTarget(player, radius, 28.0D);
        if (target.isEmpty()) {
            action(player, tc("message.skills.dash.no_target"), ChatFormatting.RED);
            return false;
        }

        LivingEntity dashTarget = target.get();
        Optional<Vec3> safe = SkillsConfig.safeTeleportEnabled
                ? findMeleeLanding(player, dashTarget)
                : Optional.of(rawMeleeLanding(player, dashTarget));
        if (safe.isEmpty()) {
            action(player, tc("message.skills.no_safe_teleport"), ChatFormatting.RED);
            return false;
        }

        Vec3 start = player.m_20182_();
        Vec3 destination = safe.get();
        SkillParticles.send(player.m_284548_(), SkillParticles.DARK_GOLD, player.m_20185_(), player.m_20186_() + 0.6D, player.m_20189_(), 22, 0.42D, 0.04D);
        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, dashTarget.m_146892_());
        player.f_19864_ = true;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, SkillsConfig.skillInt("combat_dash_invisibility_ticks", 120), 0, false, false, false));
        long now = player.m_9236_().m_46467_();
        SkillStorage.setStateLong(player, DASH_BONUS, now + SkillsConfig.skillInt("combat_dash_bonus_window_ticks", 60));
        SkillParticles.send(player.m_284548_(), ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.25D, player.m_20189_(), 18, 0.38D, 0.02D);
        SkillSounds.play(player, SoundEvents.f_12317_, 0.8F, 0.7F);
        if (SkillsConfig.skillVisualFlag("combatDashAnimationEnabled", true)) {
            visual(player, SkillEffectType.COMBAT_DASH, start, destination.m_82546_(start), destination, radius, 16);
        }
        action(player, tc("message.skills.active.generic"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Tries up to 18 landing spots, in order: straight toward the player, then 0.45 and 0.9
     * radians to either side, then the far side (pi). Each angle tries the preferred distance,
     * then 0.35 further, then 0.25 closer but never under 1.05. If all fail, it asks
     * SafeTeleportUtil for a spot within 2.5 of the target.
     */
    private static Optional<Vec3> findMeleeLanding(ServerPlayer player, LivingEntity target) {
        Vec3 direction = meleeApproachDirection(player, target);
        double preferredDistance = meleeApproachDistance(player, target);
        double[] angles = {0.0D, 0.45D, -0.45D, 0.9D, -0.9D, Math.PI};
        double[] distances = {preferredDistance, preferredDistance + 0.35D, Math.max(1.05D, preferredDistance - 0.25D)};
        for (double angle : angles) {
            Vec3 rotated = rotateHorizontal(direction, angle);
            for (double distance : distances) {
                Optional<Vec3> safe = safeMeleeLandingAt(player, target.m_20182_().m_82549_(rotated.m_82490_(distance)), target.m_20186_());
                if (safe.isPresent()) {
                    return safe;
                }
            }
        }
        return SafeTeleportUtil.findSafeAround(player, target.m_20182_(), 2.5D);
    }

    private static Vec3 rawMeleeLanding(ServerPlayer player, LivingEntity target) {
        return target.m_20182_().m_82549_(meleeApproachDirection(player, target).m_82490_(meleeApproachDistance(player, target)));
    }

    /**
     * Uses the target's Y instead of the candidate's, so slopes and small steps are searched from
     * the target's level: first one block up, then down to two blocks below. The first safe block
     * wins.
     */
    private static Optional<Vec3> safeMeleeLandingAt(ServerPlayer player, Vec3 candidate, double targetY) {
        ServerLevel level = player.m_284548_();
        BlockPos base = BlockPos.m_274561_(candidate.f_82479_, targetY, candidate.f_82481_);
        for (int y = 1; y >= -2; y--) {
            BlockPos pos = base.m_7918_(0, y, 0);
            if (SafeTeleportUtil.isSafe(level, pos)) {
                return Optional.of(Vec3.m_82539_(pos));
            }
        }
        return Optional.empty();
    }

    /**
     * A horizontal unit vector from the target toward the player. When the two stand almost in one
     * vertical line, there is no usable horizontal difference, so it falls back to the reverse of
     * the player's horizontal look.
     */
    private static Vec3 meleeApproachDirection(ServerPlayer player, LivingEntity target) {
        Vec3 delta = player.m_20182_().m_82546_(target.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = horizontalLook(player).m_82490_(-1.0D);
        }
        return horizontal.m_82541_();
    }

    /**
     * Half the sum of both widths plus 0.8, but at least 1.25. Two entities 0.6 wide give 0.3 +
     * 0.3 + 0.8 = 1.4.
     */
    private static double meleeApproachDistance(ServerPlayer player, LivingEntity target) {
        return Math.max(1.25D, player.m_20205_() * 0.5D + target.m_20205_() * 0.5D + 0.8D);
    }

    /**
     * Rotates the x and z components by the angle with the usual cos/sin matrix, drops y and
     * rescales to unit length.
     */
    private static Vec3 rotateHorizontal(Vec3 direction, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(direction.f_82479_ * cos - direction.f_82481_ * sin, 0.0D, direction.f_82479_ * sin + direction.f_82481_ * cos).m_82541_();
    }

    /**
     * Hits every valid enemy in a straight strip ahead of the player. The particle line is drawn
     * in 14 even steps over the range, with side marks on every third step.
     */
    private static boolean activateBladeRift(ServerPlayer player) {
        if (!ItemTagUtil.isMeleeWeapon(player.m_21205_())) {
            action(player, tc("message.skills.need.sword_or_axe"), ChatFormatting.RED);
            return false;
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0.0D, 0.18D, 0.0D);
        Vec3 forward = horizontalLook(player);
        // Perpendicular to forward in the horizontal plane, used to offset the side particles by
        // the strip width.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        double range = SkillsConfig.skillDouble("combat_blade_rift_range", 15.0D);
        double width = SkillsConfig.skillDouble("combat_blade_rift_width", 1.5D);
        for (int i = 1; i <= 14; i++) {
            Vec3 point = origin.m_82549_(forward.m_82490_(range * i / 14.0D));
            SkillParticles.send(level, SkillParticles.DARK_GOLD, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.06D, 0.0D);
            SkillParticles.send(level, ParticleTypes.f_123762_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.04D, 0.0D);
            if (i % 2 == 0) {
                SkillParticles.send(level, ParticleTypes.f_123756_, point.f_82479_, point.f_82480_ + 0.03D, point.f_82481_, 1, 0.02D, 0.0D);
            }
            if (i % 3 == 0) {
                Vec3 rightSide = point.m_82549_(right.m_82490_(width * 0.45D));
                Vec3 leftSide = point.m_82549_(right.m_82490_(-width * 0.45D));
                SkillParticles.send(level, SkillParticles.DARK_GOLD, rightSide.f_82479_, rightSide.f_82480_, rightSide.f_82481_, 1, 0.04D, 0.0D);
                SkillParticles.send(level, SkillParticles.DARK_GOLD, leftSide.f_82479_, leftSide.f_82480_, leftSide.f_82481_, 1, 0.04D, 0.0D);
                SkillParticles.send(level, ParticleTypes.f_123756_, rightSide.f_82479_, rightSide.f_82480_ + 0.03D, rightSide.f_82481_, 1, 0.01D, 0.0D);
                SkillParticles.send(level, ParticleTypes.f_123756_, leftSide.f_82479_, leftSide.f_82480_ + 0.03D, leftSide.f_82481_, 1, 0.01D, 0.0D);
            }
        }
        // The box is only a coarse filter, range wide on each side and 2 high. The forward and
        // sideways tests below decide the real hits.
        AABB area = new AABB(origin, origin).m_82377_(range, 2.0D, range);
        float damage = (float) SkillsConfig.skillDouble("combat_blade_rift_damage", 5.0D);
        for (LivingEntity entity : TargetingUtil.enemiesInBox(player, area)) {
            Vec3 delta = entity.m_20182_().m_82546_(origin);
            double forwardDistance = delta.m_82526_(forward);
            // Enemies must lie between 0.25 and range ahead of the origin. With the default width
            // of 1.5, an enemy 6 ahead and 1 to the side is hit, while one 2 to the side is not.
            if (forwardDistance <= 0.25D || forwardDistance > range) {
                continue;
            }
            double sideDistance = delta.m_82546_(forward.m_82490_(forwardDistance)).m_165924_();
            if (sideDistance <= width) {
                entity.m_6469_(player.m_269291_().m_269075_(player), damage);
                SkillParticles.send(level, ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.55D, entity.m_20189_(), 8, 0.2D, 0.02D);
            }
        }
        SkillSounds.play(player, SoundEvents.f_11913_, 0.45F, 1.6F);
        if (SkillsConfig.skillVisualFlag("bladeRiftGeckoEffectEnabled", true)) {
            visual(player, SkillEffectType.BLADE_RIFT, origin, forward, origin.m_82549_(forward.m_82490_(range)), range, 18);
        }
        action(player, tc("message.skills.active.generic"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Accepts a bow or crossbow in either hand. The charge always lasts a fixed 400 ticks,
     * whatever the skill.
     */
    private static boolean prepareNextArrow(ServerPlayer player, String stateKey, Component message) {
        if (!ItemTagUtil.isBowOrCrossbow(player.m_21205_()) && !ItemTagUtil.isBowOrCrossbow(player.m_21206_())) {
            action(player, tc("message.skills.need.bow_crossbow"), ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, stateKey, player.m_9236_().m_46467_() + 400L);
        SkillParticles.send(player.m_284548_(), SkillParticles.DARK_GOLD, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 16, 0.4D, 0.02D);
        if (NEXT_HUNTER_MARK.equals(stateKey) && SkillsConfig.skillVisualFlag("hunterMarkParticlesEnabled", true)) {
            visual(player, SkillEffectType.HUNTER_MARK_READY, player.m_20182_(), player.m_20154_(), player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(2.0D)), 1.0D, 16);
        } else if (NEXT_WHIRLWIND_ARROW.equals(stateKey)) {
            visual(player, SkillEffectType.BATTLE_WHIRLWIND, player.m_20182_(), player.m_20154_(), player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(2.0D)), 1.0D, 16);
        }
        action(player, message, ChatFormatting.GOLD);
        return true;
    }

    /**
     * Unlike isContextAllowed, this checks only the main hand, so a tool held in the off hand
     * passes the gate but fails here.
     */
    private static boolean prepareToolState(ServerPlayer player, Predicate<ItemStack> predicate, String stateKey, int lifetimeTicks, Component failure, Component success) {
        if (!predicate.test(player.m_21205_())) {
            action(player, failure, ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, stateKey, player.m_9236_().m_46467_() + lifetimeTicks);
        action(player, success, ChatFormatting.GOLD);
        return true;
    }

    /**
     * Stores now plus the duration under the key, then adds only the visual that matches the key.
     */
    private static boolean activateTimedState(ServerPlayer player, String stateKey, int durationTicks, Component message) {
        SkillStorage.setStateLong(player, stateKey, player.m_9236_().m_46467_() + durationTicks);
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 0.25D, 0.0D), SkillParticles.DARK_GOLD, 1.2D, 28);
        if (MOUNTAIN_MAGNET.equals(stateKey) && SkillsConfig.skillVisualFlag("mountainMagnetAuraEnabled", true)) {
            visual(player, SkillEffectType.MOUNTAIN_MAGNET, player.m_20182_(), horizontalLook(player), player.m_20182_(), 1.3D, 20);
        } else if (RESOURCE_COLLECTOR.equals(stateKey)) {
            visual(player, SkillEffectType.RESOURCE_COLLECTOR, player.m_20182_(), horizontalLook(player), player.m_20182_(), 1.6D, 20);
        }
        action(player, message, ChatFormatting.GOLD);
        return true;
    }

    /**
     * A live magnet is switched off and true is returned. No cooldown follows, because
     * shouldStartCooldown excludes this skill. Otherwise it runs for the configured duration (1200
     * ticks by default).
     */
    private static boolean toggleMountainMagnet(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        if (SkillStorage.hasLiveState(player, MOUNTAIN_MAGNET, now)) {
            SkillStorage.clearState(player, MOUNTAIN_MAGNET);
            action(player, tc("message.skills.mountain_magnet.off"), ChatFormatting.GOLD);
            return true;
        }
        return activateTimedState(player, MOUNTAIN_MAGNET, SkillsConfig.skillInt("mining_magnet_duration_ticks", 1200), tc("message.skills.mountain_magnet.on"));
    }

    private static boolean activateForestSpirit(ServerPlayer player) {
        if (!ItemTagUtil.isAxe(player.m_21205_())) {
            action(player, tc("message.skills.need.axe"), ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, FOREST_SPIRIT, player.m_9236_().m_46467_() + SkillsConfig.skillInt("woodcutting_forest_spirit_duration_ticks", 400));
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 0.25D, 0.0D), SkillParticles.GREEN, 1.5D, 32);
        if (SkillsConfig.skillVisualFlag("forestSpiritParticlesEnabled", true)) {
            visual(player, SkillEffectType.FOREST_SPIRIT, player.m_20182_(), horizontalLook(player), player.m_20182_(), 1.5D, 20);
        }
        action(player, tc("message.skills.forest_spirit.active"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Returns false when nothing was harvested, so an empty field costs no cooldown.
     */
    private static boolean activateFastHarvest(ServerPlayer player) {
        if (!ItemTagUtil.isHoeOrEmpty(player.m_21205_())) {
            action(player, tc("message.skills.need.hoe_or_empty"), ChatFormatting.RED);
            return false;
        }
        int harvested = harvestCrops(player, SkillsConfig.skillInt("farming_fast_harvest_radius", 20), SkillsConfig.skillInt("farming_fast_harvest_limit", 128));
        if (harvested <= 0) {
            action(player, tc("message.skills.fast_harvest.no_crops"), ChatFormatting.RED);
            return false;
        }
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 0.2D, 0.0D), SkillParticles.GREEN, 2.5D, 48);
        if (SkillsConfig.skillVisualFlag("quickHarvestWaveEnabled", true)) {
            visual(player, SkillEffectType.QUICK_HARVEST, player.m_20182_(), horizontalLook(player), player.m_20182_(), Math.min(8.0D, SkillsConfig.skillInt("farming_fast_harvest_radius", 20)), 18);
        }
        action(player, tc("message.skills.fast_harvest.harvested", harvested), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Accepts a shield in either hand or any non-empty stack in m_6168_. The context check counts
     * the four armour slots instead.
     */
    private static boolean activateGuardStance(ServerPlayer player) {
        if (!ItemTagUtil.isShield(player.m_21205_()) && !ItemTagUtil.isShield(player.m_21206_()) && !hasAnyArmor(player)) {
            action(player, tc("message.skills.need.shield_or_armor"), ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, GUARD_STANCE, player.m_9236_().m_46467_() + SkillsConfig.skillInt("defense_guard_stance_duration_ticks", 160));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SkillsConfig.skillInt("defense_guard_stance_duration_ticks", 160), 0, false, false));
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 0.25D, 0.0D), SkillParticles.SILVER, 1.25D, 32);
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), SkillParticles.DARK_GOLD, 0.75D, 24);
        SkillParticles.send(player.m_284548_(), ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 18, 0.45D, 0.02D);
        SkillSounds.play(player, SoundEvents.f_11668_, 0.4F, 0.7F);
        visual(player, SkillEffectType.GUARD_STANCE, player.m_20182_(), horizontalLook(player), player.m_20182_(), 1.25D, 20);
        action(player, tc("message.skills.guard_stance.active"), ChatFormatting.GOLD);
        return true;
    }

    private static boolean hasAnyArmor(ServerPlayer player) {
        for (ItemStack stack : player.m_6168_()) {
            if (!stack.m_41619_()) {
                return true;
            }
        }
        return false;
    }

    private static boolean prepareReflectShield(ServerPlayer player) {
        if (!ItemTagUtil.isShield(player.m_21205_()) && !ItemTagUtil.isShield(player.m_21206_())) {
            action(player, tc("message.skills.need.shield"), ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, NEXT_SHIELD_REFLECT, player.m_9236_().m_46467_() + SkillsConfig.skillInt("defense_reflect_wait_ticks", 160));
        visual(player, SkillEffectType.REFLECTING_SHIELD_READY, player.m_20182_(), horizontalLook(player), player.m_20182_(), 0.9D, 16);
        action(player, tc("message.skills.prepare.reflecting_shield"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Only shows a message and always returns false, so activating it never starts a cooldown.
     */
    private static boolean activateAlwaysOnBerserkerAxe(ServerPlayer player) {
        action(player, tc("message.skills.berserker_axe.passive"), ChatFormatting.GOLD);
        return false;
    }

    /**
     * Needs a shield and a melee weapon, each in either hand. It arms NEXT_KNIGHT_BLOCK for a
     * fixed 160 ticks, and handleShieldBlock turns that into the counter window.
     */
    private static boolean prepareKnightlyBreakthrough(ServerPlayer player) {
        if (!ItemTagUtil.isShield(player.m_21205_()) && !ItemTagUtil.isShield(player.m_21206_())) {
            action(player, tc("message.skills.need.shield"), ChatFormatting.RED);
            return false;
        }
        if (!ItemTagUtil.isMeleeWeapon(player.m_21205_()) && !ItemTagUtil.isMeleeWeapon(player.m_21206_())) {
            action(player, tc("message.skills.need.melee_weapon"), ChatFormatting.RED);
            return false;
        }
        SkillStorage.setStateLong(player, NEXT_KNIGHT_BLOCK, player.m_9236_().m_46467_() + 160L);
        visual(player, SkillEffectType.KNIGHTLY_BREAKTHROUGH, player.m_20182_(), horizontalLook(player), player.m_20182_(), 1.2D, 18);
        action(player, tc("message.skills.prepare.knightly_breakthrough"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Removes this player's earlier clones within 128 blocks first, so clones never pile up across
     * casts. All clones are built before any is added to the level. If one creation returns null,
     * the clones built so far are discarded and none appear. The third clone (index 2) gets a
     * ranged weapon when the owner's setting says so.
     */
    private static boolean activateSoulClone(ServerPlayer player) {
        removeOwnedClones(player);
        int cloneCount = SkillsMod.soulCloneCount(player);
        double damageMultiplier = SkillsMod.soulCloneDamageMultiplier(player);
        boolean thirdUsesBow = SkillsMod.soulCloneThirdUsesBow(player);
        List<PlayerCloneEntity> clones = new ArrayList<>();
        for (int i = 0; i < cloneCount; i++) {
            PlayerCloneEntity clone = SkillsMod.PLAYER_CLONE.get().m_20615_(player.m_284548_());
            if (clone == null) {
                for (PlayerCloneEntity created : clones) {
                    created.m_146870_();
                }
                action(player, tc("message.skills.soul_clone.failed"), ChatFormatting.RED);
                return false;
            }
            Vec3 spawn = cloneSpawnPosition(player, i, cloneCount);
            clone.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), player.m_146909_());
            clone.configureFromOwner(player, SOUL_CLONE_DURATION_TICKS);
            clone.setDamageMultiplier(damageMultiplier);
            clone.equipCloneWeapon(i == 2 && thirdUsesBow ? bestCloneRangedWeapon(player) : bestCloneWeapon(player));
            clones.add(clone);
        }
        for (PlayerCloneEntity clone : clones) {
            player.m_284548_().m_7967_(clone);
            Vec3 spawn = clone.m_20182_();
            SkillParticles.send(player.m_284548_(), SkillParticles.DIAMOND_BLUE, spawn.f_82479_, spawn.f_82480_ + 0.9D, spawn.f_82481_, 28, 0.45D, 0.38D);
        }
        SkillsNetwork.sendCloneTimer(player, true, SOUL_CLONE_DURATION_TICKS);
        action(player, tc("message.skills.soul_clone.active", cloneCount), ChatFormatting.AQUA);
        return true;
    }

    private static void removeOwnedClones(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (PlayerCloneEntity clone : level.m_6443_(PlayerCloneEntity.class, player.m_20191_().m_82400_(128.0), owned -> owned.isOwnedBy(player))) {
            clone.m_146870_();
        }
    }

    /**
     * Scans the two inventory lists f_35974_ and f_35976_. Only a strictly higher score replaces
     * the best, so ties keep the first stack found. Stacks scoring zero are never chosen, so the
     * result is the empty stack when nothing qualifies.
     */
    private static ItemStack bestCloneWeapon(ServerPlayer player) {
        ItemStack best = ItemStack.f_41583_;
        double bestScore = 0.0D;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            double score = cloneWeaponScore(player, stack);
            if (score > bestScore) {
                bestScore = score;
                best = stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            double score = cloneWeaponScore(player, stack);
            if (score > bestScore) {
                bestScore = score;
                best = stack;
            }
        }
        return best;
    }

    private static ItemStack bestCloneRangedWeapon(ServerPlayer player) {
        ItemStack best = ItemStack.f_41583_;
        double bestScore = 0.0D;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            double score = cloneRangedWeaponScore(player, stack);
            if (score > bestScore) {
                bestScore = score;
                best = stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            double score = cloneRangedWeaponScore(player, stack);
            if (score > bestScore) {
                bestScore = score;
                best = stack;
            }
        }
        // When no usable bow or crossbow scores above zero, a fresh stack of Items.f_42411_ is
        // used instead of an empty hand.
        return best.m_41619_() ? new ItemStack(Items.f_42411_) : best;
    }

    private static double cloneRangedWeaponScore(ServerPlayer player, ItemStack stack) {
        if (!ItemTagUtil.isBowOrCrossbow(stack)) {
            return 0.0D;
        }
        return cloneWeaponScore(player, stack);
    }

    private static double cloneWeaponScore(ServerPlayer player, ItemStack stack) {
        if (!SkillsMod.canPlayerUseCloneWeapon(player, stack)) {
            return 0.0D;
        }
        return SkillsMod.cloneWeaponScore(stack);
    }

    /**
     * A single clone stands 1.25 to the side. With more, index 0 stands 1.25 to one side, index 1
     * 1.25 to the other, and index 2 1.45 behind the player. Indices 3 and up get no offset and
     * spawn at the player's position.
     */
    private static Vec3 cloneSpawnPosition(ServerPlayer player, int index, int count) {
        Vec3 look = horizontalLook(player);
        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
        double lateral = count == 1 ? 1.25D : index == 0 ? 1.25D : index == 1 ? -1.25D : 0.0D;
        double back = index == 2 ? -1.45D : 0.0D;
        return player.m_20182_().m_82549_(side.m_82490_(lateral)).m_82549_(look.m_82490_(back));
    }

    /**
     * Calls growNearbyCrops with per-crop visuals off, so it always takes the full scan, growing
     * at most 16 crops. One ring and one visual cover the whole area instead.
     */
    private static boolean activateWildGarden(ServerPlayer player) {
        int radius = SkillsConfig.skillInt("combo_wild_garden_radius", 8);
        SkillStorage.setStateLong(player, WILD_GARDEN, player.m_9236_().m_46467_() + SkillsConfig.skillInt("combo_wild_garden_duration_ticks", 200));
        growNearbyCrops(player, player.m_284548_(), player.m_20183_(), radius, 16, false);
        slowNearbyEnemies(player, radius, 100);
        SkillParticles.ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 0.25D, 0.0D), SkillParticles.GREEN, radius, 80);
        visual(player, SkillEffectType.WILD_GARDEN, player.m_20182_(), horizontalLook(player), player.m_20182_(), radius, 24);
        action(player, tc("message.skills.wild_garden.active"), ChatFormatting.GOLD);
        return true;
    }

    /**
     * Moves the player to a safe spot within 3 of the arrow's impact point. If none exists, the
     * whole effect is skipped. Damage, knockback and the ring use the player's new position as
     * centre, and the visual still runs from the old spot.
     */
    private static void activateWhirlwindImpact(ServerPlayer player, Vec3 impact) {
        ServerLevel level = player.m_284548_();
        double radius = SkillsConfig.skillDouble("combo_whirlwind_radius", 4.0D);
        Optional<Vec3> safe = SafeTeleportUtil.findSafeAround(player, impact, 3.0D);
        if (safe.isEmpty()) {
            action(player, tc("message.skills.no_safe_teleport"), ChatFormatting.RED);
            return;
        }
        Vec3 start = player.m_20182_();
        Vec3 destination = safe.get();
        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;

        Vec3 center = player.m_20182_();
        float damage = (float) SkillsConfig.skillDouble("combo_whirlwind_damage", 6.0D);
        AABB area = new AABB(center, center).m_82400_(radius);
        for (LivingEntity enemy : TargetingUtil.enemiesInBox(player, area)) {
            enemy.m_6469_(player.m_269291_().m_269075_(player), damage);
            Vec3 away = enemy.m_20182_().m_82546_(center).m_82541_();
            enemy.m_5997_(away.f_82479_ * 0.55D, 0.12D, away.f_82481_ * 0.55D);
        }

        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8.0D;
            double x = center.f_82479_ + Math.cos(angle) * Math.min(radius, 2.4D);
            double z = center.f_82481_ + Math.sin(angle) * Math.min(radius, 2.4D);
            SkillParticles.send(level, ParticleTypes.f_123766_, x, center.f_82480_ + 0.9D, z, 1, 0.05D, 0.0D);
        }
        SkillParticles.ring(level, center.m_82520_(0.0D, 0.25D, 0.0D), SkillParticles.DARK_GOLD, radius, 56);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, SkillsConfig.skillInt("combo_whirlwind_strength_ticks", 400), 0, false, false));
        visual(player, SkillEffectType.BATTLE_WHIRLWIND, start, destination.m_82546_(start), center, radius, 24);
    }

    /**
     * Nudges a flagged arrow toward its target each tick without changing its speed. Faithful
     * settings take precedence over eagle-eye, and eagle-eye over plain homing; an arrow with both
     * the homing and eagle-eye flags counts as homing. Arrows slower than 0.05 are left alone.
     */
    private static void steerProjectile(ServerLevel level, ServerPlayer player, Projectile projectile) {
        Vec3 motion = projectile.m_20184_();
        double speed = motion.m_82553_();
        if (speed < 0.05D) {
            return;
        }

        CompoundTag data = projectile.getPersistentData();
        boolean faithful = data.m_128471_("skills_faithful_arrow");
        boolean eagleEye = data.m_128471_("skills_eagle_eye_arrow") && !data.m_128471_("skills_homing_arrow");
        Vec3 forward = motion.m_82541_();
        double radius = faithful
            ? SkillsConfig.skillDouble("archery_faithful_radius", 24.0D)
            : eagleEye ? SkillsConfig.skillDouble("archery_eagle_eye_radius", 18.0D) : SkillsConfig.skillDouble("archery_homing_radius", 20.0D);
        double maxAngle = faithful
            ? SkillsConfig.skillDouble("archery_faithful_max_angle_degrees", 18.0D)
            : eagleEye ? SkillsConfig.skillDouble("archery_eagle_eye_max_angle_degrees", 12.0D) : SkillsConfig.skillDouble("archery_homing_max_angle_degrees", 18.0D);
        double minimumDot = Math.cos(Math.toRadians(maxAngle));
        Optional<LivingEntity> target = findProjectileHomingTarget(level, player, projectile, data, radius, minimumDot, forward);
        if (target.isEmpty()) {
            discardLeadEntity(level, data);
            return;
        }

        // Steering stops, and the lead marker is released, when the arrow is already on course or
        // within the minimum distance (4 by default). This keeps it from swerving right before a
        // hit.
        if (projectileWillNaturallyHit(projectile, target.get(), speed)) {
            discardLeadEntity(level, data);
            return;
        }
        double targetDistance = projectile.m_20182_().m_82554_(target.get().m_146892_());
        if (targetDistance <= SkillsConfig.skillDouble("archery_homing_min_steer_distance", 4.0D)) {
            discardLeadEntity(level, data);
            return;
        }

        Vec3 leadPoint = updateProjectileLeadEntity(level, projectile, target.get());
        Vec3 wantedDirection = leadPoint.m_82546_(projectile.m_20182_()).m_82541_();
        double quality = Math.max(0.0D, Math.min(1.0D, data.m_128457_("skills_faithful_quality")));
        // Faithful strength is scaled by aim quality, from 0.75 times at quality 0 to 1.10 times
        // at quality 1.
        double strength = faithful
            ? SkillsConfig.skillDouble("archery_faithful_strength", 0.06D) * (0.75D + quality * 0.35D)
            : eagleEye ? SkillsConfig.skillDouble("archery_eagle_eye_correction_strength", 0.02D) : SkillsConfig.skillDouble("archery_homing_strength", 0.06D);
        double turnLimit = Math.toRadians(faithful
            ? SkillsConfig.skillDouble("archery_faithful_max_turn_degrees_per_tick", 1.2D)
            : SkillsConfig.skillDouble("archery_eagle_eye_max_turn_degrees_per_tick", 0.8D));
        double angle = Math.acos(clamp(forward.m_82526_(wantedDirection), -1.0D, 1.0D));
        // Limits each tick's turn. At a strength of 0.06 and an eagle-eye limit of 0.8 degrees
        // (0.014 rad), a 10-degree error (0.175 rad) allows 0.08, so blend is 0.06. A 30-degree
        // error (0.524 rad) allows only 0.027, so the arrow turns more slowly on large errors.
        double blend = angle <= 0.0001D ? strength : Math.min(strength, turnLimit / angle);
        Vec3 steered = forward.m_82490_(1.0D - blend).m_82549_(wantedDirection.m_82490_(blend)).m_82541_().m_82490_(speed);
        projectile.m_20256_(steered);
        if (projectile.f_19797_ % 2 == 0) {
            SkillParticles.send(level, faithful ? SkillParticles.EMERALD_GREEN : SkillParticles.DARK_GOLD, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 2, 0.06D, 0.0D);
        }
    }

    /**
     * A stored target is checked again every tick: valid enemy, within radius, passes m_142582_,
     * and still inside the cone ahead of the arrow. If any check fails, the key is dropped and
     * nothing is returned that tick. The next tick, the key is gone, so the open search runs
     * instead.
     */
    private static Optional<LivingEntity> findProjectileHomingTarget(ServerLevel level, ServerPlayer player, Projectile projectile, CompoundTag data, double radius, double minimumDot, Vec3 forward) {
        if (data.m_128403_(PROJECTILE_HOMING_TARGET)) {
            Entity entity = level.m_8791_(data.m_128342_(PROJECTILE_HOMING_TARGET));
            if (entity instanceof LivingEntity living) {
                if (TargetingUtil.isValidEnemy(player, living) && living.m_20280_(projectile) <= radius * radius && living.m_142582_(projectile)) {
                    Vec3 direction = living.m_146892_().m_82546_(projectile.m_20182_());
                    if (direction.m_82556_() > 0.0001D && direction.m_82541_().m_82526_(forward) > minimumDot) {
                        return Optional.of(living);
                    }
                }
            }
            data.m_128473_(PROJECTILE_HOMING_TARGET);
            return Optional.empty();
        }

        return level.m_6443_(LivingEntity.class, projectile.m_20191_().m_82400_(radius), enemy -> TargetingUtil.isValidEnemy(player, enemy)).stream()
            .filter(enemy -> enemy.m_142582_(projectile))
            .filter(enemy -> enemy.m_146892_().m_82546_(projectile.m_20182_()).m_82541_().m_82526_(forward) > minimumDot)
            .max(Comparator.comparingDouble(enemy -> {
                Vec3 direction = enemy.m_146892_().m_82546_(projectile.m_20182_());
                double dot = direction.m_82541_().m_82526_(forward);
                // The score is alignment minus a distance penalty of at most 0.35. With radius 20,
                // an enemy 10 away with a cosine of 0.98 scores 0.98 - 0.175 = 0.805.
                double distancePenalty = Math.min(0.35D, Math.sqrt(enemy.m_20280_(projectile)) / Math.max(1.0D, radius) * 0.35D);
                return dot - distancePenalty;
            }));
    }

    /**
     * Casts a segment along the current motion, at least 2 long or four ticks of travel, against
     * the target's box grown by 0.35.
     */
    private static boolean projectileWillNaturallyHit(Projectile projectile, LivingEntity target, double speed) {
        Vec3 start = projectile.m_20182_();
        Vec3 end = start.m_82549_(projectile.m_20184_().m_82541_().m_82490_(Math.max(2.0D, speed * 4.0D)));
        return target.m_20191_().m_82400_(0.35D).m_82371_(start, end).isPresent();
    }

    /**
     * Keeps one Marker per arrow as a smoothed aim point. The desired point sits at 55 percent of
     * the target's height, led by 1.5 times its horizontal motion, with the vertical lead clamped.
     */
    private static Vec3 updateProjectileLeadEntity(ServerLevel level, Projectile projectile, LivingEntity target) {
        CompoundTag data = projectile.getPersistentData();
        long now = level.m_46467_();
        Marker lead = null;
        if (data.m_128403_(PROJECTILE_LEAD_ENTITY)) {
            Entity entity = level.m_8791_(data.m_128342_(PROJECTILE_LEAD_ENTITY));
            if (entity instanceof Marker marker && marker.m_6084_()) {
                lead = marker;
            }
        }

        Vec3 targetMotion = target.m_20184_();
        Vec3 desired = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D)
            .m_82520_(targetMotion.f_82479_ * 1.5D, clamp(targetMotion.f_82480_ * 0.6D, -0.25D, 0.35D), targetMotion.f_82481_ * 1.5D);
        if (lead == null) {
            lead = new Marker(EntityType.f_147036_, level);
            lead.m_7678_(desired.f_82479_, desired.f_82480_, desired.f_82481_, 0.0F, 0.0F);
            lead.m_20225_(true);
            lead.getPersistentData().m_128379_(PROJECTILE_LEAD_MARKER, true);
            level.m_7967_(lead);
            data.m_128362_(PROJECTILE_LEAD_ENTITY, lead.m_20148_());
        } else {
            Vec3 current = lead.m_20182_();
            // An existing marker moves 18 percent of the gap per tick, so a marker at 0 with the
            // desired point at 10 goes to 1.8. This damps jitter from sudden target moves.
            Vec3 next = current.m_82549_(desired.m_82546_(current).m_82490_(0.18D));
            lead.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
        // Each steer renews the expiry to 40 ticks ahead. A marker left behind by an arrow that
        // stopped steering is removed by tickHomingProjectiles.
        lead.getPersistentData().m_128356_(PROJECTILE_LEAD_UNTIL, now + 40L);
        return lead.m_20182_();
    }

    /**
     * Removes only entities carrying the lead-marker flag, but always drops the key from the
     * projectile.
     */
    private static void discardLeadEntity(ServerLevel level, CompoundTag projectileData) {
        if (!projectileData.m_128403_(PROJECTILE_LEAD_ENTITY)) {
            return;
        }
        Entity entity = level.m_8791_(projectileData.m_128342_(PROJECTILE_LEAD_ENTITY));
        if (entity instanceof Marker marker && marker.getPersistentData().m_128471_(PROJECTILE_LEAD_MARKER)) {
            marker.m_146870_();
        }
        projectileData.m_128473_(PROJECTILE_LEAD_ENTITY);
    }

    /**
     * Breaks a vein by breadth-first search over all 26 neighbours, bounded by a box around the
     * origin (default plus or minus 2, a 5 by 5 by 5 cube). Each half size is at least 1. The
     * origin itself is not broken here.
     */
    private static void veinMine(ServerPlayer player, BlockPos origin, BlockState sourceState) {
        ServerLevel level = player.m_284548_();
        int limit = SkillsConfig.skillInt("mining_vein_limit", 16);
        int halfX = Math.max(1, SkillsConfig.skillInt("mining_vein_half_x", 2));
        int halfY = Math.max(1, SkillsConfig.skillInt("mining_vein_half_y", 2));
        int halfZ = Math.max(1, SkillsConfig.skillInt("mining_vein_half_z", 2));
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(origin);
        seen.add(origin);
        int broken = 0;
        while (!queue.isEmpty() && broken < limit) {
            BlockPos pos = queue.removeFirst();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos next = pos.m_7918_(dx, dy, dz);
                        // seen.add returns false for a position already visited, so each block is
                        // examined at most once.
                        if (!seen.add(next)) {
                            continue;
                        }
                        if (Math.abs(next.m_123341_() - origin.m_123341_()) > halfX || Math.abs(next.m_123342_() - origin.m_123342_()) > halfY || Math.abs(next.m_123343_() - origin.m_123343_()) > halfZ) {
                            continue;
                        }
                        if (!sameOreBlock(sourceState, level.m_8055_(next))) {
                            continue;
                        }
                        // A block the player may not change, or that fails to break, is still
                        // queued. The search can therefore reach ore on its far side, and only
                        // successful breaks count toward the limit.
                        if (broken < limit && level.m_7966_(player, next) && level.m_46953_(next, true, player)) {
                            hurtTool(player);
                            broken++;
                        }
                        queue.add(next);
                    }
                }
            }
        }
        pullNearbyItems(player, 6.0D, ItemTagUtil::isOreDrop, 120);
    }

    /**
     * Breaks matching logs straight up from each trunk column, stopping at the first other block
     * or after limit blocks. The origin column starts one block up, because the origin block is
     * the one being broken by the event. Items are pulled only if something broke.
     */
    private static void cutVerticalLogs(ServerPlayer player, BlockPos origin, BlockState sourceState) {
        ServerLevel level = player.m_284548_();
        int limit = SkillsConfig.skillInt("woodcutting_root_cut_limit", 10);
        int broken = 0;
        for (BlockPos base : rootCutColumns(level, origin, sourceState)) {
            int startY = base.equals(origin) ? 1 : 0;
            for (int y = startY; y <= limit; y++) {
                BlockPos pos = base.m_6630_(y);
                if (!sameLogBlock(sourceState, level.m_8055_(pos))) {
                    break;
                }
                if (level.m_7966_(player, pos) && level.m_46953_(pos, true, player)) {
                    hurtTool(player);
                    SkillParticles.blockSpark(level, pos, SkillParticles.GREEN);
                    broken++;
                }
            }
        }
        if (broken > 0) {
            if (SkillsConfig.skillVisualFlag("rootCutParticlesEnabled", true)) {
                visual(player, SkillEffectType.ROOT_CUT, player.m_20182_(), new Vec3(0.0D, 1.0D, 0.0D), Vec3.m_82512_(origin), broken + 1.0D, 18);
            }
            pullNearbyItems(player, 6.0D, ItemTagUtil::isWoodDrop, 120);
        }
    }

    /**
     * Checks the four 2 by 2 squares that contain the origin. Any square made entirely of the same
     * log adds its columns, so a 2 by 2 trunk is cut whole, while a single trunk yields only the
     * origin.
     */
    private static Set<BlockPos> rootCutColumns(ServerLevel level, BlockPos origin, BlockState sourceState) {
        Set<BlockPos> columns = new HashSet<>();
        columns.add(origin);
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                BlockPos first = origin.m_7918_(dx, 0, dz);
                BlockPos second = origin.m_7918_(dx + 1, 0, dz);
                BlockPos third = origin.m_7918_(dx, 0, dz + 1);
                BlockPos fourth = origin.m_7918_(dx + 1, 0, dz + 1);
                if (sameLogBlock(sourceState, level.m_8055_(first))
                        && sameLogBlock(sourceState, level.m_8055_(second))
                        && sameLogBlock(sourceState, level.m_8055_(third))
                        && sameLogBlock(sourceState, level.m_8055_(fourth))) {
                    columns.add(first.m_7949_());
                    columns.add(second.m_7949_());
                    columns.add(third.m_7949_());
                    columns.add(fourth.m_7949_());
                }
            }
        }
        return columns;
    }

    /**
     * Scans a box of the given radius horizontally and 2 up and down. Only crops that pass
     * crop.m_52307_ are taken; the same test makes tryGrowCrop skip a crop. Drops spawn at the
     * player, the block is set to age 0, and the limit ends the scan early.
     */
    private static int harvestCrops(ServerPlayer player, int radius, int limit) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        int harvested = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 2, radius))) {
            if (harvested >= limit) {
                return harvested;
            }
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof CropBlock crop)) {
                continue;
            }
            if (!crop.m_52307_(state) || !level.m_7966_(player, pos)) {
                continue;
            }
            List<ItemStack> drops = Block.m_49874_(state, level, pos, null, player, player.m_21205_());
            for (ItemStack drop : drops) {
                Block.m_49840_(level, player.m_20183_(), drop);
            }
            level.m_7731_(pos, crop.m_52289_(0), 3);
            SkillParticles.blockSpark(level, pos, SkillParticles.GREEN);
            harvested++;
        }
        pullNearbyItems(player, 8.0D, ItemTagUtil::isGatheredResourceDrop, 120);
        return harvested;
    }

    /**
     * A large radius combined with per-crop visuals switches to random sampling, to bound the cost
     * of the periodic tick. Otherwise every block in the box (plus or minus 1 vertically) is tried
     * in order until limit crops grow.
     */
    private static void growNearbyCrops(ServerPlayer player, ServerLevel level, BlockPos origin, int radius, int limit, boolean visualPerCrop) {
        if (radius >= 16 && visualPerCrop) {
            growNearbyCropsRandom(player, level, origin, radius, limit, visualPerCrop);
            return;
        }
        int grown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 1, radius))) {
            if (grown >= limit) {
                return;
            }
            if (tryGrowCrop(player, level, pos, visualPerCrop)) {
                grown++;
            }
        }
    }

    private static void growNearbyCropsRandom(ServerPlayer player, ServerLevel level, BlockPos origin, int radius, int limit, boolean visualPerCrop) {
        int grown = 0;
        // At least eight tries per allowed crop and never fewer than the configured floor: with
        // the default limit of 5, that is max(40, 96) = 96 tries. Positions can repeat.
        int attempts = Math.max(limit * 8, SkillsConfig.skillInt("living_soil_scan_attempts", 96));
        for (int i = 0; i < attempts && grown < limit; i++) {
            BlockPos pos = origin.m_7918_(level.f_46441_.m_188503_(radius * 2 + 1) - radius, level.f_46441_.m_188503_(3) - 1, level.f_46441_.m_188503_(radius * 2 + 1) - radius);
            if (tryGrowCrop(player, level, pos, visualPerCrop)) {
                grown++;
            }
        }
    }

    private static boolean tryGrowCrop(ServerPlayer player, ServerLevel level, BlockPos pos, boolean visualPerCrop) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof CropBlock crop)) {
            return false;
        }
        // Skips crops passing m_52307_, and otherwise grows only on a random roll below the chance
        // (default 0.08). Most calls therefore return false even on valid crops.
        if (crop.m_52307_(state) || level.f_46441_.m_188501_() >= SkillsConfig.skillDouble("living_soil_growth_chance", 0.08D)) {
            return false;
        }
        // Advances the age by one, capped at m_7419_.
        level.m_7731_(pos, crop.m_52289_(Math.min(crop.m_7419_(), crop.m_52305_(state) + 1)), 2);
        if (visualPerCrop && SkillsConfig.skillVisualFlag("livingSoilParticlesEnabled", true)) {
            SkillParticles.blockSpark(level, pos, SkillParticles.GREEN);
            visual(player, SkillEffectType.LIVING_SOIL, player.m_20182_(), Vec3.f_82478_, Vec3.m_82512_(pos), 1.0D, 12);
        }
        return true;
    }

    private static void slowNearbyEnemies(ServerPlayer player, double radius, int ticks) {
        for (LivingEntity enemy : TargetingUtil.enemiesInBox(player, player.m_20191_().m_82400_(radius))) {
            enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 0, false, false));
        }
    }

    private static boolean nearWildGardenNature(ServerPlayer player, int radius) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 2, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_) || state.m_60734_() instanceof CropBlock) {
                return true;
            }
        }
        return false;
    }

    private static void pullNearbyItems(ServerPlayer player, double radius) {
        pullNearbyItems(player, radius, stack -> true, 0);
    }

    /**
     * A maxAgeTicks of 0 turns the age filter off. The new velocity keeps 65 percent of the old
     * one plus 0.22 toward a point 0.7 above the player, so items curve in instead of snapping.
     */
    private static void pullNearbyItems(ServerPlayer player, double radius, Predicate<ItemStack> filter, int maxAgeTicks) {
        ServerLevel level = player.m_284548_();
        AABB area = player.m_20191_().m_82400_(radius);
        for (ItemEntity item : level.m_6443_(ItemEntity.class, area, Entity::m_6084_)) {
            if (maxAgeTicks > 0 && item.f_19797_ > maxAgeTicks) {
                continue;
            }
            if (!filter.test(item.m_32055_())) {
                continue;
            }
            Vec3 delta = player.m_20182_().m_82520_(0.0D, 0.7D, 0.0D).m_82546_(item.m_20182_());
            if (delta.m_82556_() > 0.01D) {
                item.m_20256_(item.m_20184_().m_82490_(0.65D).m_82549_(delta.m_82541_().m_82490_(0.22D)));
                item.f_19864_ = true;
            }
        }
    }

    /**
     * Tracks marks per attacker, with keys that include the player's UUID, so players do not share
     * marks. A hit off cooldown opens a 100-tick mark, and a second hit inside it adds the bonus
     * and starts the cooldown. Example: a hit at tick 1000 marks until 1100; a hit at 1050 gets +2
     * and sets a cooldown until 1350; hits before 1350 neither score nor re-mark.
     */
    private static float applyCombatInstinct(ServerPlayer player, LivingEntity target, float amount, long now) {
        if (!SkillsMod.isTreeSkillUnlocked(player, SkillsMod.TREE_COMBAT_INSTINCT)) {
            return amount;
        }
        CompoundTag data = target.getPersistentData();
        String base = "skills_combat_mark_" + player.m_20148_();
        long markUntil = data.m_128454_(base + "_until");
        long cooldownUntil = data.m_128454_(base + "_cooldown");
        if (markUntil > now && cooldownUntil <= now) {
            data.m_128356_(base + "_cooldown", now + SkillsConfig.skillInt("combat_instinct_same_target_cooldown_ticks", 300));
            data.m_128473_(base + "_until");
            SkillParticles.send(player.m_284548_(), ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 8, 0.24D, 0.02D);
            SkillSounds.play(player, SoundEvents.f_12313_, 0.65F, 0.8F);
            return amount + (float) SkillsConfig.skillDouble("combat_instinct_bonus_damage", 2.0D);
        }
        if (cooldownUntil <= now) {
            data.m_128356_(base + "_until", now + 100L);
        }
        return amount;
    }

    /**
     * Pays once per mark, only to the player who marked the target and only before the mark
     * expires.
     */
    private static void applyHunterBonusIfMarked(ServerPlayer player, LivingEntity target, long now) {
        CompoundTag data = target.getPersistentData();
        if (!data.m_128403_("skills_hunter_owner") || !data.m_128342_("skills_hunter_owner").equals(player.m_20148_())) {
            return;
        }
        if (data.m_128454_("skills_hunter_until") < now || data.m_128471_("skills_hunter_bonus_used")) {
            return;
        }
        data.m_128379_("skills_hunter_bonus_used", true);
        target.m_6469_(player.m_269291_().m_269075_(player), (float) SkillsConfig.skillDouble("archery_hunter_mark_bonus_damage", 4.0D));
        SkillParticles.send(player.m_284548_(), ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 12, 0.2D, 0.03D);
    }

    /**
     * First collects the vein touching the origin (radius at most 8, up to 512 positions) so it is
     * excluded. Then it scans the whole cube for the nearest matching ore inside the sphere. A
     * radius of 30 means 61 cubed, about 227,000 positions. Ties keep the first position found,
     * and positions failing m_46805_ are skipped.
     */
    private static Optional<BlockPos> findNearbySeparateOreVein(ServerLevel level, BlockPos origin, BlockState sourceState, int radius) {
        Set<BlockPos> connectedVein = collectConnectedSameOre(level, origin, sourceState, Math.min(radius, 8), 512);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -radius, -radius), origin.m_7918_(radius, radius, radius))) {
            if (connectedVein.contains(pos) || !level.m_46805_(pos)) {
                continue;
            }
            double distance = blockDistanceSqr(pos, origin);
            if (distance > radius * radius) {
                continue;
            }
            if (!sameOreBlock(sourceState, level.m_8055_(pos)) || distance >= bestDistance) {
                continue;
            }
            bestDistance = distance;
            best = pos.m_7949_();
        }
        return Optional.ofNullable(best);
    }

    /**
     * Breadth-first search over the 26 neighbours, limited to a cube around the origin. The
     * returned set is the whole seen set: every position examined that passed m_46805_, matched or
     * not. Only matching positions are expanded. The size limit is checked once per dequeued
     * position.
     */
    private static Set<BlockPos> collectConnectedSameOre(ServerLevel level, BlockPos origin, BlockState sourceState, int radius, int limit) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(origin);
        seen.add(origin);
        while (!queue.isEmpty() && seen.size() < limit) {
            BlockPos pos = queue.removeFirst();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos next = pos.m_7918_(dx, dy, dz);
                        if (Math.abs(next.m_123341_() - origin.m_123341_()) > radius
                                || Math.abs(next.m_123342_() - origin.m_123342_()) > radius
                                || Math.abs(next.m_123343_() - origin.m_123343_()) > radius) {
                            continue;
                        }
                        if (!seen.add(next) || !level.m_46805_(next)) {
                            continue;
                        }
                        if (sameOreBlock(sourceState, level.m_8055_(next))) {
                            queue.add(next);
                        }
                    }
                }
            }
        }
        return seen;
    }

    /**
     * The colour comes from the block found. At most limit positions around it are glowed (at
     * least 1), for at least 40 ticks.
     */
    private static void revealOreSenseVein(ServerPlayer player, ServerLevel level, BlockPos target) {
        BlockState targetState = level.m_8055_(target);
        int duration = Math.max(40, SkillsConfig.skillInt("mining_ore_sense_duration_ticks", 100));
        int limit = Math.max(1, SkillsConfig.skillInt("mining_ore_sense_glow_blocks", 16));
        int color = oreSenseColor(targetState);
        int glowing = 0;
        for (BlockPos pos : collectConnectedSameOre(level, target, targetState, 5, limit)) {
            if (glowing < limit && sameOreBlock(targetState, level.m_8055_(pos))) {
                SkillsNetwork.sendOreSenseGlow(player, pos, color, duration);
                glowing++;
            }
        }
        SkillSounds.play(player, SoundEvents.f_276532_, 0.22F, 0.72F);
    }

    /**
     * Matches substrings in the lowercased id plus family, in a fixed order, and the first match
     * wins. For example, "minecraft:deepslate_lapis_ore lapis" matches lapis. Blocks with no match
     * get the fallback colour.
     */
    private static int oreSenseColor(BlockState state) {
        String key = (blockId(state) + " " + oreFamily(state)).toLowerCase(Locale.ROOT);
        if (key.contains("diamond") || key.contains("sapphire") || key.contains("aquamarine")) {
            return 0x47d7ff;
        }
        if (key.contains("lapis") || key.contains("cobalt")) {
            return 0x2d4dff;
        }
        if (key.contains("gold")) {
            return 0xf6c742;
        }
        if (key.contains("redstone") || key.contains("cinnabar") || key.contains("ruby")) {
            return 0xff3333;
        }
        if (key.contains("emerald") || key.contains("jade") || key.contains("malachite") || key.contains("uranium")) {
            return 0x35e978;
        }
        if (key.contains("coal")) {
            return 0x54545a;
        }
        if (key.contains("copper") || key.contains("bronze")) {
            return 0xe28345;
        }
        if (key.contains("quartz")) {
            return 0xeee6d2;
        }
        if (key.contains("amethyst")) {
            return 0xb96bff;
        }
        if (key.contains("iron") || key.contains("tin") || key.contains("lead") || key.contains("silver") || key.contains("osmium")) {
            return 0xd4d9dc;
        }
        return 0xa8bcd0;
    }

    /**
     * Same block, or a candidate that is an ore of the same family. Deepslate iron ore and iron
     * ore both reduce to "iron", so one vein spans both.
     */
    private static boolean sameOreBlock(BlockState source, BlockState candidate) {
        return source.m_60734_() == candidate.m_60734_() || BlockTagUtil.isOre(candidate) && oreFamily(source).equals(oreFamily(candidate));
    }

    /**
     * Logs match only by exact block, so different wood types never join one cut.
     */
    private static boolean sameLogBlock(BlockState source, BlockState candidate) {
        return source.m_60734_() == candidate.m_60734_();
    }

    /**
     * Strips the namespace, each listed prefix at most once in order, then a trailing "_ore" or
     * "_ores". So "minecraft:deepslate_iron_ore" becomes "iron".
     */
    private static String oreFamily(BlockState state) {
        String id = blockId(state);
        int split = id.indexOf(':');
        String path = split >= 0 ? id.substring(split + 1) : id;
        for (String prefix : List.of("deepslate_", "nether_", "end_", "raw_")) {
            if (path.startsWith(prefix)) {
                path = path.substring(prefix.length());
            }
        }
        for (String suffix : List.of("_ore", "_ores")) {
            if (path.endsWith(suffix)) {
                path = path.substring(0, path.length() - suffix.length());
            }
        }
        return path;
    }

    private static String blockId(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id == null ? "" : id.toString();
    }

    /**
     * Wears the main-hand tool by 1 for each extra block broken. Empty hands are skipped.
     */
    private static void hurtTool(ServerPlayer player) {
        ItemStack tool = player.m_21205_();
        if (!tool.m_41619_()) {
            tool.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
        }
    }

    /**
     * Draws spokes (at least 8) with three points each, at 0.50, 0.72 and 0.94 of the radius, plus
     * a point at the full radius on every other spoke. The offset shifts with the player's tick
     * count, so repeated waves do not line up.
     */
    private static void shieldExplosionWave(ServerPlayer player, double radius) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 0.75D, 0.0D);
        int spokes = Math.max(8, SkillsConfig.skillInt("defense_reflect_wave_spokes", 18));
        double offset = (player.f_19797_ % 20) * 0.017D;
        for (int i = 0; i < spokes; i++) {
            double angle = Math.PI * 2.0D * i / spokes + offset;
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);
            for (int step = 1; step <= 3; step++) {
                double currentRadius = radius * (0.28D + step * 0.22D);
                double x = center.f_82479_ + dirX * currentRadius;
                double z = center.f_82481_ + dirZ * currentRadius;
                double y = center.f_82480_ - 0.12D + step * 0.05D;
                SkillParticles.send(level, step == 3 ? ParticleTypes.f_123813_ : ParticleTypes.f_123759_, x, y, z, 1, 0.025D, 0.015D);
            }
            if (i % 2 == 0) {
                double x = center.f_82479_ + dirX * radius;
                double z = center.f_82481_ + dirZ * radius;
                SkillParticles.send(level, SkillParticles.SILVER, x, center.f_82480_ + 0.02D, z, 1, 0.035D, 0.0D);
            }
        }
    }

    /**
     * Drops the vertical part of the look. When the player looks almost straight up or down, that
     * part is nearly zero, so the direction is built from m_146908_ instead.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            return Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
        }
        return horizontal.m_82541_();
    }

    private static double blockDistanceSqr(BlockPos first, BlockPos second) {
        double dx = first.m_123341_() - second.m_123341_();
        double dy = first.m_123342_() - second.m_123342_();
        double dz = first.m_123343_() - second.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Counts non-empty stacks in the four armour slots only.
     */
    private static int equippedArmorPieces(ServerPlayer player) {
        int pieces = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (!player.m_6844_(slot).m_41619_()) {
                pieces++;
            }
        }
        return pieces;
    }

    /**
     * Keeps the stored selection if it is still registered, enabled and unlocked. Otherwise it
     * falls back to the first usable skill and saves it as the new selection.
     */
    private static Optional<ActiveSkill> selectedOrFirstUnlocked(ServerPlayer player) {
        String selectedId = SkillStorage.selectedActive(player);
        Optional<ActiveSkill> selected = SkillRegistry.active(selectedId);
        if (selected.isPresent() && SkillsConfig.isSkillEnabled(selectedId) && SkillRegistry.isUnlocked(player, selected.get())) {
            return selected;
        }
        List<ActiveSkill> skills = unlockedEnabledActiveSkills(player);
        if (skills.isEmpty()) {
            return Optional.empty();
        }
        SkillStorage.setSelectedActive(player, skills.get(0).id());
        return Optional.of(skills.get(0));
    }

    private static List<ActiveSkill> unlockedEnabledActiveSkills(ServerPlayer player) {
        List<ActiveSkill> skills = new ArrayList<>();
        for (ActiveSkill skill : SkillRegistry.unlockedActiveSkills(player)) {
            if (SkillsConfig.isSkillEnabled(skill.id())) {
                skills.add(skill);
            }
        }
        return skills;
    }

    private static void action(ServerPlayer player, Component message, ChatFormatting color) {
        player.m_5661_(message.m_6881_().m_130940_(color), true);
    }

    /**
     * Snapshots the player's hands and movement when the skill is started, so the context checks
     * all see one consistent state. falling means a downward motion faster than 0.08.
     */
    private record SkillActivationContext(ActivationAction action, ItemStack mainHand, ItemStack offHand, boolean sneaking, boolean sprinting,
                                          boolean onGround, boolean falling, LivingEntity target, BlockPos blockPos, BlockState blockState) {
        private static SkillActivationContext of(ServerPlayer player, ActivationAction action) {
            return of(player, action, null, null, null);
        }

        private static SkillActivationContext of(ServerPlayer player, ActivationAction action, LivingEntity target, BlockPos blockPos, BlockState blockState) {
            return new SkillActivationContext(
                action,
                player.m_21205_(),
                player.m_21206_(),
                player.m_6144_(),
                player.m_20142_(),
                player.m_20096_(),
                player.m_20184_().f_82480_ < -0.08D,
                target,
                blockPos,
                blockState
            );
        }

        private boolean holdingMeleeWeapon() {
            return ItemTagUtil.isMeleeWeapon(mainHand) || ItemTagUtil.isMeleeWeapon(offHand);
        }

        private boolean holdingPickaxe() {
            return ItemTagUtil.isPickaxe(mainHand) || ItemTagUtil.isPickaxe(offHand);
        }

        private boolean holdingAxe() {
            return ItemTagUtil.isAxe(mainHand) || ItemTagUtil.isAxe(offHand);
        }

        private boolean holdingBowOrCrossbow() {
            return ItemTagUtil.isBowOrCrossbow(mainHand) || ItemTagUtil.isBowOrCrossbow(offHand);
        }

        private boolean holdingShield() {
            return ItemTagUtil.isShield(mainHand) || ItemTagUtil.isShield(offHand);
        }

        private boolean isManual() {
            return action == ActivationAction.MANUAL;
        }
    }

    /**
     * Pairs an enemy with its 0-to-1 alignment score from findAimCandidate.
     */
    private record AimCandidate(LivingEntity target, double lineQuality) {
    }
}

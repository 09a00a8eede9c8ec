package com.norrilin.skills;

import com.norrilin.skills.core.SkillManager;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("skills")
public class SkillsMod {
    private static final int[] TREE_LEVEL_REQUIREMENT_STEPS = {
            0,
            5,
            10,
            16,
            23,
            30,
            40,
            50
    };
    private static final int[] TREE_BASIC_COSTS = {1, 2, 2};
    private static final int[][] TREE_NODE_PARENTS = buildTreeNodeParents();
    private static final DustParticleOptions WHITE_SLASH_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F),
            1.0F);

    private enum Skill {
        COMBAT("combat", "Combat"),
        ARCHERY("archery", "Archery"),
        MINING("mining", "Mining"),
        WOODCUTTING("woodcutting", "Woodcutting"),
        FARMING("farming", "Farming"),
        DEFENSE("defense", "Defense");

        private final String id;
        private final String name;

        Skill(String id, String name) {
            this.id = id;
            this.name = name;
        }

        private String levelKey() {
            return id + "_level";
        }

        private String xpKey() {
            return id + "_xp";
        }

        private String translationKey() {
            return "skill.skills." + id;
        }
    }

    private record Requirement(Skill skill, int level) {}

    // Tree unlocks are stored as two 64-bit masks: nodes 0-63 and nodes 64 and up.
    private static String treeMaskKey(int nodeIndex) {
        return nodeIndex < 64 ? "tree_unlocked_mask" : "tree_unlocked_mask_extra";
    }

    private static long treeMaskBit(int nodeIndex) {
        return 1L << nodeIndex % 64;
    }

    private static void setTreeSkillUnlocked(CompoundTag tag, int nodeIndex) {
        String key = treeMaskKey(nodeIndex);
        tag.m_128356_(key, tag.m_128454_(key) | treeMaskBit(nodeIndex));
    }

    private static int getLevel(Player player, Skill level) {
        initSkills(player); return skillsTag(player).m_128451_(level.levelKey());
    }

    private static int getXp(Player player, Skill level) {
        initSkills(player); return skillsTag(player).m_128451_(level.xpKey());
    }

    private static boolean hasLevel(Player player, Requirement requirement) {
        return getLevel(player, requirement.skill) >= requirement.level;
    }

    public static boolean canPlayerUseCloneWeapon(ServerPlayer player, ItemStack stack) {
        if (!isCloneWeaponCandidate(stack)) return false;
        Optional<Requirement> req = combatRequirement(stack);
        return req.isPresent() && hasLevel(player, req.get());
    }

    public static double cloneWeaponScore(ItemStack stack) {
        if (!isCloneWeaponCandidate(stack)) return 0.0D;
        return isRangedWeapon(stack) ? 1.0D + materialRequirement(stack) * 0.01D : attackDamage(stack);
    }

    public static int soulCloneCount(ServerPlayer player) {
        int count = 1;
        if (isTreeSkillUnlocked(player, 89)) count++;
        if (isTreeSkillUnlocked(player, 90)) count++;
        return count;
    }

    public static boolean soulCloneThirdUsesBow(ServerPlayer player) {
        return isTreeSkillUnlocked(player, 91);
    }

    public static double soulCloneDamageMultiplier(ServerPlayer player) {
        return isTreeSkillUnlocked(player, 92) ? 1.0D : 0.8D;
    }

    public static void unlockTreeSkill(ServerPlayer player, int nodeIndex) {

        initSkills(player); CompoundTag tag = skillsTag(player);

        if (nodeIndex < 0 || nodeIndex >= 100 || isRemovedTreeNode(nodeIndex)) return;

        if (isTreeSkillUnlocked(tag, nodeIndex)) {
            player.m_5661_(tc("message.skills.tree.already_unlocked", treeSkillNameComponent(nodeIndex)).m_130940_(ChatFormatting.YELLOW), true);
            syncToClient(player); return;
        }

        if (!treePrerequisitesMet(tag, nodeIndex)) {
            player.m_5661_(tc("message.skills.tree.prerequisites").m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        Requirement missingLevelRequirement = missingTreeLevelRequirement(player, nodeIndex);

        if (missingLevelRequirement != null) {
            player.m_5661_(tc("message.skills.tree.need_level", skillNameComponent(missingLevelRequirement.skill),
                    missingLevelRequirement.level, getLevel(player, missingLevelRequirement.skill)).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        int cost = treeSkillCost(nodeIndex);
        int available = Math.max(0, tag.m_128451_("skill_points"));

        if (available < cost) {
            player.m_5661_(tc("message.skills.tree.not_enough_points", cost, available).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        tag.m_128405_("skill_points", available - cost);
        setTreeSkillUnlocked(tag, nodeIndex);
        player.m_213846_(tc("message.skills.tree.unlocked", treeSkillNameComponent(nodeIndex)).m_130940_(ChatFormatting.GREEN));
        player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.45F);
        syncToClient(player);
    }

    public static void buyTreeSkillPoint(ServerPlayer player) {

        initSkills(player); CompoundTag tag = skillsTag(player);
        normalizeTreeSkillPoints(tag);

        int cost = skillPointPurchaseCost(tag);

        if (cost <= 0) {
            player.m_5661_(tc("message.skills.tree.buy_point.max").m_130940_(ChatFormatting.YELLOW), true);
            syncToClient(player); return;
        }

        if (!player.m_150110_().f_35937_ && player.f_36079_ < cost) {
            player.m_5661_(tc("message.skills.tree.buy_point.not_enough_xp", cost, player.f_36079_).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        if (!player.m_150110_().f_35937_) player.m_6756_(-cost);

        tag.m_128405_("skill_points", cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_("skill_points")) + 1));
        tag.m_128405_("skill_points_bought", Math.max(0, tag.m_128451_("skill_points_bought")) + 1);

        player.m_5661_(tc("message.skills.tree.buy_point.success", cost).m_130940_(ChatFormatting.GOLD), true);
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.65F, 1.20F);
        syncToClient(player);
    }

    private static int skillPointPurchaseCost(CompoundTag tag) {
        if (remainingTreeSkillPointCapacity(tag) <= 0) return 0;
        int boughtPoints = Math.max(0, tag.m_128451_("skill_points_bought"));
        long cost = 50L + boughtPoints * 25L;
        return (int) Math.max(1L, Math.min(500L, cost));
    }

    private static Requirement missingTreeLevelRequirement(ServerPlayer player, int nodeIndex) {
        for (Requirement requirement : treeSkillLevelRequirements(nodeIndex)) {
            if (getLevel(player, requirement.skill) < requirement.level) return requirement;
        }
        return null;
    }

    private static Requirement[] treeSkillLevelRequirements(int nodeIndex) {

        if (nodeIndex == 0 || isFirstTreeLineNode(nodeIndex) || isRemovedTreeNode(nodeIndex)) return new Requirement[0];

        if (nodeIndex >= 0 && nodeIndex < 18) {
            int branch = nodeIndex / 3;
            int tier = nodeIndex % 3;
            return req(Skill.values()[branch], treeRequirementLevel(tier + 1));
        }

        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - 23;
            int stat = offset / 7;
            int rank = offset % 7;
            return req(treeStatRequirementSkill(stat), treeRequirementLevel(rank + 1));
        }

        if (nodeIndex == 18) {
            return req(Skill.COMBAT, 30, Skill.ARCHERY, 30);
        }

        if (nodeIndex == 19) {
            return req(Skill.COMBAT, 25, Skill.WOODCUTTING, 25);
        }

        if (nodeIndex == 20 || nodeIndex == 21) {
            int level = nodeIndex == 21 ? 35 : 30;
            return req(Skill.COMBAT, level, Skill.DEFENSE, level);
        }

        if (nodeIndex >= 80 && nodeIndex <= 83) return req(Skill.DEFENSE, treeRequirementLevel(nodeIndex - 80 + 1));

        if (nodeIndex >= 84 && nodeIndex <= 88) return req(Skill.DEFENSE, treeRequirementLevel(nodeIndex - 84 + 3));

        if (nodeIndex >= 89 && nodeIndex <= 92) {
            int level = treeRequirementLevel(nodeIndex - 89 + 4);
            return req(Skill.COMBAT, level, Skill.DEFENSE, level);
        }

        if (nodeIndex == 93) return req(Skill.COMBAT, 16);
        if (nodeIndex == 99) return req(Skill.COMBAT, 30);
        if (nodeIndex == 94) return req(Skill.DEFENSE, 10);
        if (nodeIndex == 95) return req(Skill.DEFENSE, 23);
        if (nodeIndex == 96) return req(Skill.MINING, 16);
        if (nodeIndex == 97) return req(Skill.MINING, 23);
        if (nodeIndex == 98) return req(Skill.ARCHERY, 23);

        return new Requirement[0];
    }

    private static boolean isFirstTreeLineNode(int nodeIndex) {
        return nodeIndex == 1 || nodeIndex == 6 || nodeIndex == 9
                || nodeIndex == 15 || nodeIndex == 79 || nodeIndex == 51;
    }

    private static Skill treeStatRequirementSkill(int stat) {
        return switch (stat) {
            case 0 -> Skill.DEFENSE;
            case 1, 5, 6 -> Skill.MINING;
            case 2, 4 -> Skill.COMBAT;
            case 3, 7 -> Skill.FARMING;
            default -> Skill.COMBAT;
        };
    }

    private static int treeRequirementLevel(int step) {
        int index = Math.max(0, Math.min(TREE_LEVEL_REQUIREMENT_STEPS.length - 1, step));
        return TREE_LEVEL_REQUIREMENT_STEPS[index];
    }

    private static Requirement[] req(Skill skill, int level) {
        return new Requirement[]{new Requirement(skill, Math.min(50, Math.max(1, level)))};
    }

    private static Requirement[] req(Skill s1, int l1, Skill s2, int l2) {
        return new Requirement[]{new Requirement(s1, Math.min(50, Math.max(1, l1))),
                new Requirement(s2, Math.min(50, Math.max(1, l2)))};
    }

    public static boolean isTreeSkillUnlocked(Player player, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= 100) return false;
        initSkills(player);
        return isTreeSkillUnlocked(skillsTag(player), nodeIndex);
    }

    private static boolean isTreeSkillUnlocked(CompoundTag tag, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= 100) return false;
        return (tag.m_128454_(treeMaskKey(nodeIndex)) & treeMaskBit(nodeIndex)) != 0L;
    }

    private static boolean hasTreeSkill(Player player, int nodeIndex) {
        return player.m_9236_().f_46443_ ? ClientSkills.isTreeSkillUnlocked(nodeIndex) : isTreeSkillUnlocked(player, nodeIndex);
    }

    private static void grantSkillPoints(CompoundTag tag, int amount) {
        if (amount <= 0) return;
        tag.m_128405_("skill_points", cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_("skill_points")) + amount));
        tag.m_128405_("skill_points_earned", Math.max(0, tag.m_128451_("skill_points_earned")) + amount);
    }

    private static int treeSkillCost(int nodeIndex) {
        if (isRemovedTreeNode(nodeIndex)) return 0;
        if (nodeIndex < 18) return TREE_BASIC_COSTS[nodeIndex % 3];
        if (nodeIndex == 19) return TREE_BASIC_COSTS[2];
        if (isStatTreeNode(nodeIndex)) return treeStatRank(nodeIndex) < 5 ? 1 : 2;
        if (isExtraTreeNode(nodeIndex)) return 1;
        return 3;
    }

    private static String treeSkillName(int nodeIndex) {
        return treeSkillNameComponent(nodeIndex).getString();
    }

    private static boolean treePrerequisitesMet(CompoundTag tag, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= 100 || isRemovedTreeNode(nodeIndex)) return false;
        int[] parents = TREE_NODE_PARENTS[nodeIndex];
        if (parents.length == 0) return true;
        for (int p : parents) if (isTreeSkillUnlocked(tag, p)) return true;
        return false;
    }

    private static int spentTreeSkillPoints(CompoundTag tag) {
        int spent = 0;
        for (int i = 0; i < 100; i++)
            if (!isRemovedTreeNode(i) && isTreeSkillUnlocked(tag, i)) spent += treeSkillCost(i);
        return spent;
    }

    private static int totalTreeSkillPointCost() {
        int total = 0;
        for (int i = 0; i < 100; i++)
            if (!isRemovedTreeNode(i)) total += treeSkillCost(i);
        return total;
    }

    private static int remainingTreeSkillPointCapacity(CompoundTag tag) {
        return Math.max(0, totalTreeSkillPointCost() - spentTreeSkillPoints(tag) - Math.max(0, tag.m_128451_("skill_points")));
    }

    private static int cappedTreeSkillPoints(CompoundTag tag, int points) {
        int remainingAfterSpent = Math.max(0, totalTreeSkillPointCost() - spentTreeSkillPoints(tag));
        return Math.max(0, Math.min(points, remainingAfterSpent));
    }

    private static void normalizeTreeSkillPoints(CompoundTag tag) {
        tag.m_128405_("skill_points", cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_("skill_points"))));
    }

    private static int treeBranchCapstoneNode(int branch) {
        return branch == 3 ? 10 : branch * 3 + 2;
    }

    private static boolean isStatTreeNode(int nodeIndex) {
        return nodeIndex >= 23 && nodeIndex < 79;
    }

    private static boolean isExtraTreeNode(int nodeIndex) {
        return nodeIndex >= 79 && nodeIndex < 100;
    }

    private static int treeStatRank(int nodeIndex) {
        return (nodeIndex - 23) % 7;
    }

    private static double treeStatBonus(Player player, int stat) {
        double bonus = 0.0D;
        int start = 23 + stat * 7;
        for (int rank = 0; rank < 7; rank++)
            if (hasTreeSkill(player, start + rank)) bonus += TREE_STAT_VALUES[stat][rank];
        return bonus;
    }

    private static boolean isRemovedTreeNode(int nodeIndex) {
        return nodeIndex == 11 || nodeIndex == 22;
    }

    private static void warn(ServerPlayer player, String key, Requirement requirement) {
        CompoundTag tag = skillsTag(player); String warnKey = "last_warn_" + key; long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(warnKey) + 25L > now) return; tag.m_128356_(warnKey, now);
        player.m_5661_(tc("message.skills.requirement.warn", skillNameComponent(requirement.skill),
                requirement.level, getLevel(player, requirement.skill)).m_130940_(ChatFormatting.RED), true);
    }

    private static void syncToClient(ServerPlayer player) {
        initSkills(player); int[] levels = new int[Skill.values().length]; int[] xp = new int[Skill.values().length]; int[] next = new int[Skill.values().length];
        for (Skill skill : Skill.values()) {
            levels[skill.ordinal()] = getLevel(player, skill); xp[skill.ordinal()] = getXp(player, skill);
            next[skill.ordinal()] = xpToNext(levels[skill.ordinal()]);
        }
        CompoundTag tag = skillsTag(player);
        ensureTreeUnlockMasks(tag);
        SkillsNetwork.sendTo(player, new SkillsSyncPacket(levels, xp, next, tag.m_128451_("skill_points"), tag.m_128454_("tree_unlocked_mask"), tag.m_128454_("tree_unlocked_mask_extra"), skillPointPurchaseCost(tag)));
    }

    public static void handleUseActiveSkill(ServerPlayer player) {
        initSkills(player);
        SkillManager.useSelectedActiveSkill(player);
        syncToClient(player);
    }

    public static void handleSwitchActiveSkill(ServerPlayer player) {
        initSkills(player);
        SkillManager.switchActiveSkill(player);
        syncToClient(player);
    }

    private static void applyAttackTreeEffects(LivingDamageEvent event, ServerPlayer player, LivingEntity target) {

        ItemStack weapon = player.m_21205_();
        float amount = event.getAmount();

        if (isMeleeWeapon(weapon)) {
            amount *= (float) (1.0D + treeStatBonus(player, 2));
        }

        if (isBerserkActive(player)) {
            amount *= 1.2F;
        }

        event.setAmount(amount);
    }

    private static void applyDefenseTreeEffects(LivingDamageEvent event, ServerPlayer player) {

        float amount = event.getAmount();
        if (isTreeSkillUnlocked(player, 15) && equippedArmorPieces(player) > 0 && player.m_21223_() < player.m_21233_() * 0.5F)
            amount *= 0.92F;

        if (isTreeSkillUnlocked(player, 16) && player.m_21254_()) amount *= 0.82F;
        if (isTreeSkillUnlocked(player, 20) && equippedArmorPieces(player) >= 3) amount *= player.m_20142_() ? 0.86F : 0.94F;
        amount = applyDangerInstinctDamage(event, player, amount); event.setAmount(Math.max(0.0F, amount));
    }

    private static void applyIncomingPassiveTreeEffects(LivingDamageEvent event, ServerPlayer player) {
        float amount = event.getAmount();
        if (amount <= 0.0F) return;
        if (isBerserkActive(player)) {
            amount *= 1.1F; event.setAmount(amount);
        }
        if (isTreeSkillUnlocked(player, 94) && isStandingStillForIronEndurance(player) && canUseTreeCooldown(player, "iron_endurance", 300)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, true));
            player.m_6330_(SoundEvents.f_12346_, SoundSource.PLAYERS, 0.28F, 1.55F);
        }
        float healthAfterHit = player.m_21223_() - amount;
        if (isTreeSkillUnlocked(player, 95) && healthAfterHit > 0.0F && healthAfterHit <= player.m_21233_() * 0.30F && canUseTreeCooldown(player, "last_chance", 1200)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, true));
            player.m_6330_(SoundEvents.f_12513_, SoundSource.PLAYERS, 0.35F, 1.3F);
        }
    }

    private static void applyArcheryImpactTreeEffects(Projectile projectile, ServerPlayer player, LivingEntity target) {

        if (isTreeSkillUnlocked(player, 3))
            spawnParticles(player.m_284548_(), ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 3, 0.12D, 0.12D, 0.12D, 0.0D);

    }

    private static boolean tryUseCombatActiveSkill(ServerPlayer player, ItemStack stack) {
        if (!player.m_6144_() || !isMeleeWeapon(stack)) return false;
        if (isTreeSkillUnlocked(player, 1) && canUseTreeCooldown(player, "blade_rift_active", 120)) {
            spawnEarthRift(player, null);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.45F, 1.65F);
            return true;
        }
        if (isTreeSkillUnlocked(player, 2) && canUseTreeCooldown(player, "combat_dash", 70)) {
            Vec3 look = horizontalLook(player).m_82490_(1.35D);
            player.m_5997_(look.f_82479_, 0.12D, look.f_82481_); player.f_19864_ = true;
            spawnParticles(player.m_284548_(), WHITE_SLASH_DUST, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 18, 0.45D, 0.25D, 0.45D, 0.03D);
            return true;
        }
        return false;
    }

}

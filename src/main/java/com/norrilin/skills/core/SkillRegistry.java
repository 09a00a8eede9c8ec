/*
 * Defines the skill tree's node indexes and a registry of active skills looked up by id. Nodes run
 * from 0 to 22, three per category in the order combat, archery, mining, woodcutting, farming and
 * defense, then five combo nodes from 18 to 22. SkillsMod.isTreeSkillUnlocked decides whether a
 * skill's node is unlocked, and unlockedActiveSkills filters the registry through that check.
 */
package com.norrilin.skills.core;

import com.norrilin.skills.SkillsMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class SkillRegistry {
    /**
     * Positions in the tree. ComboSkillRegistry uses these numbers both for a combo's own node and
     * for its two required nodes.
     */
    public static final int COMBAT_INSTINCT = 0;
    public static final int COMBAT_BLADE_RIFT = 1;
    public static final int COMBAT_DASH = 2;
    public static final int ARCHERY_EAGLE_EYE = 3;
    public static final int ARCHERY_HOMING_ARROW = 4;
    public static final int ARCHERY_HUNTER_MARK = 5;
    public static final int MINING_ORE_SENSE = 6;
    public static final int MINING_MINER_STRIKE = 7;
    public static final int MINING_MOUNTAIN_MAGNET = 8;
    public static final int WOODCUTTING_FOREST_HEARING = 9;
    public static final int WOODCUTTING_ROOT_CUT = 10;
    public static final int WOODCUTTING_FOREST_SPIRIT = 11;
    public static final int FARMING_EXPERT_FARMER = 12;
    public static final int FARMING_LIVING_SOIL = 13;
    public static final int FARMING_FAST_HARVEST = 14;
    public static final int DEFENSE_STURDY_ARMOR = 15;
    public static final int DEFENSE_GUARD_STANCE = 16;
    public static final int DEFENSE_REFLECTING_SHIELD = 17;
    public static final int COMBO_BATTLE_WHIRLWIND = 18;
    public static final int COMBO_BERSERKER_AXE = 19;
    public static final int COMBO_KNIGHTLY_BREAKTHROUGH = 20;
    public static final int COMBO_SOUL_CLONE = 21;
    public static final int COMBO_WILD_GARDEN = 22;

    /**
     * A LinkedHashMap keeps registration order, and activeSkills and unlockedActiveSkills both
     * iterate in that order.
     */
    private static final Map<String, ActiveSkill> ACTIVE_SKILLS = new LinkedHashMap<>();

    static {
        // Arguments are id, display name, category, node, cost and default cooldown in ticks. Here
        // combat_dash has cost 2 and a 400-tick cooldown.
        register(new ActiveSkill("combat_dash", "Тихая смерть", SkillCategory.COMBAT, COMBAT_DASH, 2, 400));
        register(new ActiveSkill("combat_blade_rift", "Разлом клинка", SkillCategory.COMBAT, COMBAT_BLADE_RIFT, 2, 700));
        register(new ActiveSkill("archery_hunter_mark", "Охотничья метка", SkillCategory.ARCHERY, ARCHERY_HUNTER_MARK, 2, 800));
        register(new ActiveSkill("mining_miner_strike", "Удар шахтера", SkillCategory.MINING, MINING_MINER_STRIKE, 2, 300));
        // A default of 0 makes CooldownManager.start store the current tick, so the skill is ready
        // again at once unless the config returns another length.
        register(new ActiveSkill("mining_mountain_magnet", "Горный магнит", SkillCategory.MINING, MINING_MOUNTAIN_MAGNET, 2, 0));
        register(new ActiveSkill("woodcutting_root_cut", "Корневой срез", SkillCategory.WOODCUTTING, WOODCUTTING_ROOT_CUT, 2, 700));
        register(new ActiveSkill("farming_fast_harvest", "Быстрый сбор", SkillCategory.FARMING, FARMING_FAST_HARVEST, 2, 1800));
        register(new ActiveSkill("defense_guard_stance", "Стойка защиты", SkillCategory.DEFENSE, DEFENSE_GUARD_STANCE, 2, 1200));
        register(new ActiveSkill("defense_reflecting_shield", "Отражающий щит", SkillCategory.DEFENSE, DEFENSE_REFLECTING_SHIELD, 2, 1500));
        // These three combos are also registered as ActiveSkill, with the same id, node, cost and
        // cooldown as in ComboSkillRegistry. That lets them be passed where an ActiveSkill is
        // required, as in CooldownManager.
        register(new ActiveSkill("combo_battle_whirlwind", "Боевой вихрь", SkillCategory.COMBO, COMBO_BATTLE_WHIRLWIND, 3, 2400));
        register(new ActiveSkill("combo_knightly_breakthrough", "Рыцарский прорыв", SkillCategory.COMBO, COMBO_KNIGHTLY_BREAKTHROUGH, 3, 1800));
        register(new ActiveSkill("combo_soul_clone", "Душевный клон", SkillCategory.COMBO, COMBO_SOUL_CLONE, 3, 6000));
    }

    private SkillRegistry() {
    }

    private static void register(ActiveSkill skill) {
        ACTIVE_SKILLS.put(skill.id(), skill);
    }

    public static Optional<ActiveSkill> active(String id) {
        return Optional.ofNullable(ACTIVE_SKILLS.get(id));
    }

    public static Collection<ActiveSkill> activeSkills() {
        return ACTIVE_SKILLS.values();
    }

    /**
     * Builds a new list on each call. The list is empty when no registered skill's node is
     * unlocked.
     */
    public static List<ActiveSkill> unlockedActiveSkills(ServerPlayer player) {
        List<ActiveSkill> skills = new ArrayList<>();
        for (ActiveSkill skill : ACTIVE_SKILLS.values()) {
            if (isUnlocked(player, skill)) {
                skills.add(skill);
            }
        }
        return skills;
    }

    public static boolean isUnlocked(ServerPlayer player, Skill skill) {
        // A negative node index never counts as unlocked and skips the SkillsMod lookup.
        return skill.nodeIndex() >= 0 && SkillsMod.isTreeSkillUnlocked(player, skill.nodeIndex());
    }
}

/*
 * Maps each visual skill effect to a lowercase string id and a pair of packed integer colors, and
 * resolves ids back to constants. Any lookup that finds no match falls back to GENERIC, so callers
 * always get a usable type.
 */
package com.norrilin.skills.effect;

import java.util.Locale;

public enum SkillEffectType {
    COMBAT_DASH("combat_dash", 0xF2A23A, 0x3B210B),
    BLADE_RIFT("combat_blade_rift", 0xF4A51C, 0x4B2606),
    HUNTER_MARK_READY("archery_hunter_mark_ready", 0xF2C94C, 0x2F6F2D),
    HUNTER_MARK_IMPACT("archery_hunter_mark_impact", 0xF7D95A, 0xB32121),
    EAGLE_EYE_TRAIL("archery_eagle_eye_trail", 0xDDBB3A, 0x39D06B),
    MINER_STRIKE("mining_miner_strike", 0xF0B23A, 0x5D4A2D),
    MOUNTAIN_MAGNET("mining_mountain_magnet", 0xE7B84B, 0x8A1E16),
    ROOT_CUT("woodcutting_root_cut", 0x77D13B, 0x7A4A20),
    FOREST_SPIRIT("woodcutting_forest_spirit", 0x57D957, 0xE6BB3A),
    LIVING_SOIL("farming_living_soil", 0x71DF45, 0xB98A36),
    /**
     * The id differs from the constant name: fromId("quick_harvest") finds nothing and returns
     * GENERIC, while only "farming_fast_harvest" resolves to this constant.
     */
    QUICK_HARVEST("farming_fast_harvest", 0x7AEA58, 0xF1C84B),
    GUARD_STANCE("defense_guard_stance", 0xD8E2FF, 0xF1C84B),
    REFLECTING_SHIELD_READY("defense_reflecting_shield_ready", 0xDCE8FF, 0xC9A13D),
    SHIELD_WAVE("defense_shield_wave", 0xDCE8FF, 0xF1C84B),
    BATTLE_WHIRLWIND("combo_battle_whirlwind", 0xF4D27A, 0xFFFFFF),
    BERSERKER_AXE("combo_berserker_axe", 0xE03128, 0xF0B13F),
    KNIGHTLY_BREAKTHROUGH("combo_knightly_breakthrough", 0xDCE8FF, 0xF0B13F),
    RESOURCE_COLLECTOR("combo_resource_collector", 0xE0B64B, 0x66D55B),
    WILD_GARDEN("combo_wild_garden", 0x6FE45A, 0xB98A36),
    GENERIC("generic", 0xF1C84B, 0xFFFFFF);

    private final String id;
    private final int colorA;
    private final int colorB;

    SkillEffectType(String id, int colorA, int colorB) {
        this.id = id;
        this.colorA = colorA;
        this.colorB = colorB;
    }

    public String id() {
        return id;
    }

    public int colorA() {
        return colorA;
    }

    public int colorB() {
        return colorB;
    }

    /**
     * Matches against the id strings, not the constant names, scanning values() in declaration
     * order. Input is lowercased but not trimmed, so "COMBAT_DASH" resolves to COMBAT_DASH while "
     * combat_dash" yields GENERIC.
     */
    public static SkillEffectType fromId(String id) {
        // Null, empty or whitespace-only ids short-circuit to GENERIC before any lowercasing.
        if (id == null || id.isBlank()) {
            return GENERIC;
        }
        String normalized = id.toLowerCase(Locale.ROOT);
        for (SkillEffectType type : values()) {
            if (type.id.equals(normalized)) {
                return type;
            }
        }
        return GENERIC;
    }
}

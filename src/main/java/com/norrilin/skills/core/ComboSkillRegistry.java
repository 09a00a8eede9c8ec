/*
 * Holds the fixed set of combo skills, built once in a static block and looked up by id. Entries
 * keep registration order because the map is a LinkedHashMap, so all() yields the battle whirlwind
 * first and the wild garden last.
 */
package com.norrilin.skills.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ComboSkillRegistry {
    private static final Map<String, ComboSkill> COMBOS = new LinkedHashMap<>();

    static {
        // Example: the battle whirlwind sits at node 18, costs 3 and has a 2400-tick default
        // cooldown. It requires nodes 1 (blade rift) and 5 (hunter mark).
        register(new ComboSkill("combo_battle_whirlwind", "Боевой вихрь", SkillRegistry.COMBO_BATTLE_WHIRLWIND, 3, 2400, SkillRegistry.COMBAT_BLADE_RIFT, SkillRegistry.ARCHERY_HUNTER_MARK));
        register(new ComboSkill("combo_berserker_axe", "Топор берсерка", SkillRegistry.COMBO_BERSERKER_AXE, 3, 1800, SkillRegistry.COMBAT_BLADE_RIFT, SkillRegistry.WOODCUTTING_FOREST_SPIRIT));
        register(new ComboSkill("combo_knightly_breakthrough", "Рыцарский прорыв", SkillRegistry.COMBO_KNIGHTLY_BREAKTHROUGH, 3, 1800, SkillRegistry.COMBAT_BLADE_RIFT, SkillRegistry.DEFENSE_REFLECTING_SHIELD));
        register(new ComboSkill("combo_soul_clone", "Душевный клон", SkillRegistry.COMBO_SOUL_CLONE, 3, 6000, SkillRegistry.COMBAT_DASH, SkillRegistry.DEFENSE_GUARD_STANCE));
        register(new ComboSkill("combo_wild_garden", "Дикий сад", SkillRegistry.COMBO_WILD_GARDEN, 3, 2400, SkillRegistry.WOODCUTTING_FOREST_SPIRIT, SkillRegistry.FARMING_FAST_HARVEST));
    }

    private ComboSkillRegistry() {
    }

    /**
     * Registering the same id again replaces the earlier skill but keeps its original position in
     * the order.
     */
    private static void register(ComboSkill skill) {
        COMBOS.put(skill.id(), skill);
    }

    public static Optional<ComboSkill> get(String id) {
        return Optional.ofNullable(COMBOS.get(id));
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public static Collection<ComboSkill> all() {
        return COMBOS.values();
    }
}

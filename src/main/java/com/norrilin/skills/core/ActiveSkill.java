/*
 * A skill fixed to type ACTIVE that also carries a default cooldown length in ticks.
 */
package com.norrilin.skills.core;

public final class ActiveSkill extends Skill {
    /**
     * Fallback passed to SkillsConfig.activeCooldownTicks when CooldownManager starts this skill's
     * cooldown.
     */
    private final int defaultCooldownTicks;

    public ActiveSkill(String id, String name, SkillCategory category, int nodeIndex, int cost, int defaultCooldownTicks) {
        super(id, name, category, SkillType.ACTIVE, nodeIndex, cost);
        this.defaultCooldownTicks = defaultCooldownTicks;
    }

    public int defaultCooldownTicks() {
        return this.defaultCooldownTicks;
    }
}

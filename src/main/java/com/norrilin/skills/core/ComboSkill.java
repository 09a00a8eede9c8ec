/*
 * Describes a combo skill, always in the COMBO category with type COMBO. It stores a default
 * cooldown in ticks and the two tree node indexes it requires.
 */
package com.norrilin.skills.core;

public final class ComboSkill extends Skill {
    private final int defaultCooldownTicks;
    /**
     * Node numbers from the SkillRegistry constants. For example, the battle whirlwind requires
     * COMBAT_BLADE_RIFT and ARCHERY_HUNTER_MARK.
     */
    private final int firstRequiredNode;
    private final int secondRequiredNode;

    public ComboSkill(String id, String name, int nodeIndex, int cost, int defaultCooldownTicks, int firstRequiredNode, int secondRequiredNode) {
        super(id, name, SkillCategory.COMBO, SkillType.COMBO, nodeIndex, cost);
        this.defaultCooldownTicks = defaultCooldownTicks;
        this.firstRequiredNode = firstRequiredNode;
        this.secondRequiredNode = secondRequiredNode;
    }

    public int defaultCooldownTicks() {
        return this.defaultCooldownTicks;
    }

    public int firstRequiredNode() {
        return this.firstRequiredNode;
    }

    public int secondRequiredNode() {
        return this.secondRequiredNode;
    }
}

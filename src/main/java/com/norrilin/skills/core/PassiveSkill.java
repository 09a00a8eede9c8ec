/*
 * A skill fixed to type PASSIVE, with no data beyond Skill.
 */
package com.norrilin.skills.core;

public final class PassiveSkill extends Skill {
    public PassiveSkill(String id, String name, SkillCategory category, int nodeIndex, int cost) {
        super(id, name, category, SkillType.PASSIVE, nodeIndex, cost);
    }
}

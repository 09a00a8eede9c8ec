/*
 * Immutable base description of a skill: id, display name, category, type, tree node index and
 * cost. The subclasses fix the type and add cooldown or required-node data.
 */
package com.norrilin.skills.core;

public class Skill {
    private final String id;
    private final String name;
    private final SkillCategory category;
    private final SkillType type;
    private final int nodeIndex;
    private final int cost;

    public Skill(String id, String name, SkillCategory category, SkillType type, int nodeIndex, int cost) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.type = type;
        this.nodeIndex = nodeIndex;
        this.cost = cost;
    }

    public String id() {
        return this.id;
    }

    public String name() {
        return this.name;
    }

    /**
     * The same active prefix is used for every type. For example, the id combat_dash yields
     * skill.skills.active.combat_dash.name.
     */
    public String translationKey() {
        return "skill.skills.active." + this.id + ".name";
    }

    public SkillCategory category() {
        return this.category;
    }

    public SkillType type() {
        return this.type;
    }

    public int nodeIndex() {
        return this.nodeIndex;
    }

    public int cost() {
        return this.cost;
    }
}

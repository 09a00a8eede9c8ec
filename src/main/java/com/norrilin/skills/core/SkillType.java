/*
 * The three kinds of skill, each fixed by one Skill subclass.
 */
package com.norrilin.skills.core;

public enum SkillType {
    PASSIVE,
    ACTIVE,
    COMBO
}

/*
 * Names the seven skill categories, from COMBAT through COMBO.
 */
package com.norrilin.skills.core;

public enum SkillCategory {
    COMBAT,
    ARCHERY,
    MINING,
    WOODCUTTING,
    FARMING,
    DEFENSE,
    COMBO
}

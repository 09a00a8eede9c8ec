/*
 * Holds the inputs for rendering one skill effect, and type() derives its SkillEffectType from
 * skillId.
 */
package com.norrilin.skills.effect;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public record SkillVisualContext(
        UUID casterId,
        String skillId,
        Vec3 origin,
        Vec3 direction,
        Vec3 target,
        int colorA,
        int colorB,
        float power,
        int durationTicks
) {
    public SkillEffectType type() {
        return SkillEffectType.fromId(skillId);
    }

    /**
     * Returns the fixed vector (0, 0, 1) instead of deriving one from direction when the value
     * measured on it is 0.00001 or less.
     */
    public Vec3 safeDirection() {
        return direction.m_82556_() > 0.00001D ? direction.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
    }
}

// Stand-in for Minecraft's RangedAttackGoal (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * Stores speed, interval and radius but never moves or fires, unlike the game's goal.
 */
public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private final int attackInterval;
    private final float attackRadius;

    public RangedAttackGoal(RangedAttackMob mob, double speed, int attackInterval, float attackRadius) {
        if (!(mob instanceof Mob asMob)) {
            throw new IllegalArgumentException("RangedAttackGoal requires Mob implements RangedAttackMob");
        }
        this.mob = asMob;
        this.speed = speed;
        this.attackInterval = attackInterval;
        this.attackRadius = attackRadius;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }
}

/*
 * Finds enemies around a server player: the nearest one inside a view cone, or all of them in a
 * box. Both paths filter through isValidEnemy, which excludes the player, all other players and
 * armor stands.
 */
package com.norrilin.skills.util;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TargetingUtil {
    private TargetingUtil() {}

    public static Optional<LivingEntity> findLookTarget(ServerPlayer player, double range, double maxAngleDegrees) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // Converts the cone half-angle into a dot-product threshold: 30 degrees gives about 0.866,
        // so an entity more than 30 degrees off the look direction fails.
        double minDot = Math.cos(Math.toRadians(maxAngleDegrees));
        // The box grown by range is only a coarse prefilter; the exact distance check happens
        // below, measured from eye to eye.
        AABB area = player.m_20191_().m_82400_(range);
        List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, area, entity -> isValidEnemy(player, entity) && player.m_142582_(entity));
        return targets.stream()
                .filter(entity -> {
                    Vec3 direction = entity.m_146892_().m_82546_(eye);
                    // Compares squared lengths to avoid a square root: with range 5, an entity
                    // whose eye is 6 blocks away gives 36 > 25 and is dropped.
                    return direction.m_82556_() <= range * range && direction.m_82541_().m_82526_(look) >= minDot;
                })
                .min(Comparator.comparingDouble(entity -> entity.m_20280_(player)));
    }

    public static List<LivingEntity> enemiesInBox(ServerPlayer player, AABB area) {
        return player.m_284548_().m_6443_(LivingEntity.class, area, entity -> isValidEnemy(player, entity));
    }

    public static boolean isValidEnemy(ServerPlayer player, LivingEntity entity) {
        return entity.m_6084_()
                && entity != player
                && !(entity instanceof Player)
                && !(entity instanceof ArmorStand);
    }
}

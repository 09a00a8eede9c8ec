/*
 * Server-side helpers emit particles for skill effects, either as one spread-out burst or as an
 * evenly spaced ring, and preset dust colors are supplied as constants. Every helper returns
 * without emitting when SkillsConfig.skillParticlesEnabled is false. The flag is read on each
 * call, so changing it takes effect at once.
 */
package com.norrilin.skills.effects;

import com.norrilin.skills.SkillsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SkillParticles {
    public static final DustParticleOptions DARK_GOLD = new DustParticleOptions(new Vector3f(0.95F, 0.45F, 0.08F), 1.1F);
    public static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.20F, 0.95F, 0.18F), 1.0F);
    public static final DustParticleOptions SILVER = new DustParticleOptions(new Vector3f(0.75F, 0.85F, 1.00F), 1.0F);
    public static final DustParticleOptions DIAMOND_BLUE = new DustParticleOptions(new Vector3f(0.25F, 0.85F, 1.00F), 1.0F);
    public static final DustParticleOptions DEEP_BLUE = new DustParticleOptions(new Vector3f(0.10F, 0.20F, 0.95F), 1.0F);
    public static final DustParticleOptions REDSTONE_RED = new DustParticleOptions(new Vector3f(0.95F, 0.05F, 0.02F), 1.0F);
    public static final DustParticleOptions EMERALD_GREEN = new DustParticleOptions(new Vector3f(0.05F, 0.95F, 0.35F), 1.0F);
    public static final DustParticleOptions COAL_DARK = new DustParticleOptions(new Vector3f(0.12F, 0.12F, 0.12F), 1.0F);
    public static final DustParticleOptions IRON_GRAY = new DustParticleOptions(new Vector3f(0.72F, 0.66F, 0.56F), 1.0F);
    public static final DustParticleOptions COPPER_ORANGE = new DustParticleOptions(new Vector3f(0.90F, 0.42F, 0.18F), 1.0F);
    public static final DustParticleOptions QUARTZ_WHITE = new DustParticleOptions(new Vector3f(0.95F, 0.92F, 0.84F), 1.0F);

    private SkillParticles() {
    }

    /**
     * Uses the same spread on all three axes, so each burst is scattered evenly around (x, y, z).
     */
    public static void send(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count,
                             double spread, double speed) {
        if (!SkillsConfig.skillParticlesEnabled) {
            return;
        }
        level.m_8767_(particle, x, y, z, count, spread, spread, spread, speed);
    }

    /**
     * Checks the config flag itself because it emits directly rather than going through send.
     */
    public static void ring(ServerLevel level, Vec3 center, ParticleOptions particle,
                            double radius, int points) {
        if (!SkillsConfig.skillParticlesEnabled) {
            return;
        }
        for (int i = 0; i < points; i++) {
            // Splits the full circle into equal steps. With points = 4 and radius 1 the x and z
            // offsets are (1, 0), (0, 1), (-1, 0) and (0, -1). With points of zero or less the
            // loop never runs, so the division is never reached.
            double angle = Math.PI * 2.0D * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            // Each point is a single particle at the center's height, with a small fixed jitter
            // and zero speed.
            level.m_8767_(particle, x, center.f_82480_, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    public static void blockSpark(ServerLevel level, BlockPos pos, ParticleOptions particle) {
        // The offsets move from the integer block corner to its horizontal center and just above
        // mid-height, and 8 particles are emitted there.
        send(level, particle, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.55D, pos.m_123343_() + 0.5D, 8, 0.24D, 0.01D);
    }

    public static void softSmoke(ServerLevel level, Vec3 center) {
        send(level, ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.18D, 0.01D);
    }
}

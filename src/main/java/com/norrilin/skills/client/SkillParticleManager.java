/*
 * Turns a SkillVisualContext into client-side particles: play picks a shape recipe from the
 * context's type, and the helpers line, ring, spiral, burst and radialWave place the particles in
 * the client level. Two dust options built from colorA and colorB serve as the primary and
 * secondary colours. Each helper caps its own count through budget, so the configured budget
 * limits each shape separately, not the whole effect. Nothing spawns when particles are disabled
 * in SkillsConfig or no client level is loaded.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillsConfig;
import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class SkillParticleManager {
    private SkillParticleManager() {
    }

    /**
     * Each case lifts its shapes above origin or target by fixed heights. power is floored at 0.5
     * first, so a context power of 0 or below still gives positive radii and lengths wherever it
     * is used.
     */
    public static void play(SkillVisualContext context) {
        if (!SkillsConfig.skillParticlesEnabled) {
            return;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        DustParticleOptions primary = dust(context.colorA(), 1.05f);
        DustParticleOptions secondary = dust(context.colorB(), 0.95f);
        Vec3 origin = context.origin();
        Vec3 target = context.target();
        Vec3 forward = context.safeDirection();
        double power = Math.max(0.5, context.power());

        switch (context.type()) {
        case COMBAT_DASH -> {
            line(level, origin.m_82520_(0.0, 0.8, 0.0), target.m_82520_(0.0, 0.8, 0.0), 34, primary);
            burst(level, target.m_82520_(0.0, 0.15, 0.0), ParticleTypes.f_123759_, 12, 0.35);
            ring(level, target.m_82520_(0.0, 0.2, 0.0), 0.95, 22, primary);
        }
        case BLADE_RIFT -> {
            // When m_82557_ of target against origin is 0.1 or less, the end is built from origin,
            // safeDirection and power instead, so a target sitting on the origin still yields a
            // line of some length.
            Vec3 end = target.m_82557_(origin) > 0.1 ? target : origin.m_82549_(forward.m_82490_(power));
            line(level, origin, end, 46, primary);
            line(level, origin.m_82520_(0.0, 0.08, 0.0), end.m_82520_(0.0, 0.08, 0.0), 20,
                    ParticleTypes.f_123762_);
            burst(level, end, ParticleTypes.f_123797_, 10, 0.28);
        }
        case HUNTER_MARK_READY -> {
            ring(level, origin.m_82520_(0.0, 1.1, 0.0), 0.7, 24, primary);
            burst(level, origin.m_82520_(0.0, 1.1, 0.0), secondary, 10, 0.3);
        }
        case HUNTER_MARK_IMPACT -> {
            ring(level, target.m_82520_(0.0, 1.0, 0.0), 0.9, 28, primary);
            burst(level, target.m_82520_(0.0, 1.0, 0.0), secondary, 14, 0.4);
        }
        case EAGLE_EYE_TRAIL -> line(level, origin, target, 22, primary);
        case MINER_STRIKE -> {
            burst(level, target.m_82520_(0.0, 0.5, 0.0), primary, 26, 0.65);
            burst(level, target.m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123797_, 12, 0.45);
        }
        case MOUNTAIN_MAGNET -> {
            ring(level, origin.m_82520_(0.0, 0.35, 0.0), 1.35, 34, primary);
            spiral(level, origin.m_82520_(0.0, 0.35, 0.0), 1.1, 1.5, 34, secondary);
        }
        case ROOT_CUT -> {
            // The column runs from 0.2 above target to at least 2.0 above it; power 3.5 would end
            // it 3.5 above target.
            line(level, target.m_82520_(0.0, 0.2, 0.0), target.m_82520_(0.0, Math.max(2.0, power), 0.0), 34, primary);
            burst(level, target.m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123797_, 12, 0.45);
        }
        case FOREST_SPIRIT -> {
            ring(level, origin.m_82520_(0.0, 0.25, 0.0), 1.55, 38, primary);
            burst(level, origin.m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123748_, 14, 0.7);
        }
        case LIVING_SOIL -> {
            burst(level, target.m_82520_(0.0, 0.75, 0.0), primary, 12, 0.28);
            burst(level, target.m_82520_(0.0, 0.65, 0.0), ParticleTypes.f_123749_, 7, 0.18);
        }
        case QUICK_HARVEST, WILD_GARDEN -> {
            // The ring radius follows power but is capped at 8.0; with the 0.5 floor it always
            // lies between 0.5 and 8.0.
            ring(level, origin.m_82520_(0.0, 0.25, 0.0), Math.min(power, 8.0), 52, primary);
            burst(level, origin.m_82520_(0.0, 0.8, 0.0), ParticleTypes.f_123748_, 16, 0.9);
        }
        case GUARD_STANCE -> {
            ring(level, origin.m_82520_(0.0, 0.25, 0.0), 1.25, 34, primary);
            burst(level, origin.m_82520_(0.0, 0.55, 0.0), secondary, 16, 0.45);
        }
        case REFLECTING_SHIELD_READY -> {
            ring(level, origin.m_82520_(0.0, 1.0, 0.0), 0.85, 26, primary);
            burst(level, origin.m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123809_, 10, 0.35);
        }
        case SHIELD_WAVE -> {
            radialWave(level, origin.m_82520_(0.0, 0.55, 0.0), Math.max(1.5, power), 24, primary);
            burst(level, origin.m_82520_(0.0, 0.75, 0.0), ParticleTypes.f_123759_, 5, 0.28);
        }
        case BATTLE_WHIRLWIND -> {
            spiral(level, target.m_82520_(0.0, 0.35, 0.0), Math.max(1.4, power), 2.1, 70, primary);
            spiral(level, target.m_82520_(0.0, 0.55, 0.0), Math.max(1.0, power * 0.75), 1.8, 44, secondary);
        }
        case BERSERKER_AXE -> {
            ring(level, origin.m_82520_(0.0, 0.35, 0.0), 1.2, 28, primary);
            burst(level, origin.m_82520_(0.0, 1.0, 0.0), secondary, 18, 0.5);
        }
        case KNIGHTLY_BREAKTHROUGH -> {
            ring(level, origin.m_82520_(0.0, 0.45, 0.0), 1.2, 28, primary);
            line(level, origin.m_82520_(0.0, 0.9, 0.0),
                    origin.m_82549_(forward.m_82490_(2.5)).m_82520_(0.0, 0.9, 0.0), 20, secondary);
        }
        case RESOURCE_COLLECTOR -> {
            ring(level, origin.m_82520_(0.0, 0.35, 0.0), 1.65, 38, primary);
            ring(level, origin.m_82520_(0.0, 0.55, 0.0), 1.15, 28, secondary);
        }
        case GENERIC -> burst(level, origin.m_82520_(0.0, 0.9, 0.0), primary, 18, 0.45);
        }
    }

    /**
     * Reads the low 24 bits as 0xRRGGBB and scales each channel to 0..1, ignoring any higher bits;
     * 0x3366FF gives 51/255 = 0.2, 102/255 = 0.4 and 1.0.
     */
    private static DustParticleOptions dust(int rgb, float size) {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        return new DustParticleOptions(new Vector3f(r, g, b), size);
    }

    /**
     * Spaces the particles evenly from start to end, both ends included, each jittered slightly
     * and given a small upward speed. A count of 1 puts the single particle at start, and a
     * near-zero delta is replaced by (0, 0, 1) so the points are not all stacked on start.
     */
    private static void line(ClientLevel level, Vec3 start, Vec3 end, int requestedCount,
            ParticleOptions particle) {
        int count = budget(requestedCount);
        Vec3 delta = end.m_82546_(start);
        if (delta.m_82556_() < 0.00001) {
            delta = new Vec3(0.0, 0.0, 1.0);
        }
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            double t = count == 1 ? 0.0 : i / (double) (count - 1);
            Vec3 pos = start.m_82549_(delta.m_82490_(t));
            level.m_7106_(particle,
                    pos.f_82479_ + centered(random, 0.08),
                    pos.f_82480_ + centered(random, 0.05),
                    pos.f_82481_ + centered(random, 0.08),
                    0.0, 0.01, 0.0);
        }
    }

    private static void ring(ClientLevel level, Vec3 center, double radius, int requestedCount,
            ParticleOptions particle) {
        int count = budget(requestedCount);
        for (int i = 0; i < count; i++) {
            // Angles step by 2π/count and stop short of 2π, so the first point is not repeated;
            // count 4 gives 0, π/2, π and 3π/2, all at center's height.
            double angle = Math.PI * 2.0 * i / Math.max(1, count);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_7106_(particle, x, center.f_82480_, z, 0.0, 0.02, 0.0);
        }
    }

    private static void spiral(ClientLevel level, Vec3 center, double radius, double height,
            int requestedCount, ParticleOptions particle) {
        int count = budget(requestedCount);
        // As t runs 0..1 the points turn two full circles (4π), the radius shrinks to 45% of its
        // start and the height climbs by height; radius 2.0 with height 1.5 ends 0.9 from the axis
        // and 1.5 above center.
        for (int i = 0; i < count; i++) {
            double t = count == 1 ? 0.0 : i / (double) (count - 1);
            double angle = t * Math.PI * 4.0;
            double localRadius = radius * (1.0 - t * 0.55);
            double x = center.f_82479_ + Math.cos(angle) * localRadius;
            double z = center.f_82481_ + Math.sin(angle) * localRadius;
            double y = center.f_82480_ + t * height;
            level.m_7106_(particle, x, y, z, 0.0, 0.015, 0.0);
        }
    }

    /**
     * Scatters particles at random inside a cube of side spread around center, each with its own
     * random velocity within ±0.02 per axis.
     */
    private static void burst(ClientLevel level, Vec3 center, ParticleOptions particle,
            int requestedCount, double spread) {
        int count = budget(requestedCount);
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            level.m_7106_(particle,
                    center.f_82479_ + centered(random, spread),
                    center.f_82480_ + centered(random, spread),
                    center.f_82481_ + centered(random, spread),
                    centered(random, 0.04),
                    centered(random, 0.04),
                    centered(random, 0.04));
        }
    }

    private static void radialWave(ClientLevel level, Vec3 center, double radius, int requestedCount,
            ParticleOptions particle) {
        int count = budget(requestedCount);
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / Math.max(1, count);
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);
            // Starts lie between 22% and 40% of radius along each particle's direction, with an
            // outward speed of 0.11, so the wave spreads out; radius 2.0 puts the starts between
            // 0.44 and 0.8.
            double startRadius = radius * (0.22 + random.m_188500_() * 0.18);
            level.m_7106_(particle,
                    center.f_82479_ + dirX * startRadius,
                    center.f_82480_ + centered(random, 0.08),
                    center.f_82481_ + dirZ * startRadius,
                    dirX * 0.11, 0.012 + random.m_188500_() * 0.018, dirZ * 0.11);
            // Every third index (0, 3, 6, …) adds an extra f_123759_ particle at 55% of radius; 24
            // budgeted particles give 8 extras, which budget does not count.
            if (i % 3 == 0) {
                level.m_7106_(ParticleTypes.f_123759_,
                        center.f_82479_ + dirX * radius * 0.55,
                        center.f_82480_ - 0.08,
                        center.f_82481_ + dirZ * radius * 0.55,
                        dirX * 0.08, 0.01, dirZ * 0.08);
            }
        }
    }

    /**
     * For a value in [0, 1) from m_188500_, the result lies in [-spread/2, spread/2), centred on
     * zero.
     */
    private static double centered(RandomSource random, double spread) {
        return (random.m_188500_() - 0.5) * spread;
    }

    /**
     * Clamps the request to [0, visualParticleBudget()]; with a budget of 20, a request of 34
     * yields 20, and a negative budget yields 0, so the loops draw nothing.
     */
    private static int budget(int requestedCount) {
        return Math.max(0, Math.min(requestedCount, SkillsConfig.visualParticleBudget()));
    }
}

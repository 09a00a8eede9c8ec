/*
 * Plays a client-side sound for a skill visual effect, picking the sound, volume and pitch from
 * the effect type through three switch lookups. play does nothing when skill sounds are turned off
 * in SkillsConfig or when the client has no level loaded. Otherwise it plays the sound at the
 * effect's target or origin in the PLAYERS sound source.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillsConfig;
import com.norrilin.skills.effect.SkillEffectType;
import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SkillSoundManager {
    private SkillSoundManager() {
    }

    public static void play(SkillVisualContext context) {
        if (!SkillsConfig.skillSoundsEnabled) {
            return;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        SoundEvent sound = soundFor(context.type());
        // The target is used only when this comparison puts it more than 0.1 away from the origin.
        // An effect whose target coincides with its origin is voiced at the origin.
        Vec3 pos = context.target().m_82557_(context.origin()) > 0.1 ? context.target() : context.origin();
        level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.PLAYERS, volumeFor(context.type()), pitchFor(context.type()), false);
    }

    private static SoundEvent soundFor(SkillEffectType type) {
        // This switch has no default, so every SkillEffectType constant must be listed here.
        // Adding a constant without a case stops compilation.
        return switch (type) {
            case BLADE_RIFT, BERSERKER_AXE -> SoundEvents.f_11668_;
            case HUNTER_MARK_READY, HUNTER_MARK_IMPACT, EAGLE_EYE_TRAIL -> SoundEvents.f_11686_;
            case COMBAT_DASH -> SoundEvents.f_12317_;
            case MINER_STRIKE, MOUNTAIN_MAGNET, RESOURCE_COLLECTOR -> SoundEvents.f_144243_;
            case ROOT_CUT, FOREST_SPIRIT, WILD_GARDEN -> SoundEvents.f_144073_;
            case LIVING_SOIL, QUICK_HARVEST -> SoundEvents.f_144074_;
            case GUARD_STANCE, REFLECTING_SHIELD_READY, SHIELD_WAVE, KNIGHTLY_BREAKTHROUGH -> SoundEvents.f_12346_;
            case BATTLE_WHIRLWIND -> SoundEvents.f_12517_;
            case GENERIC -> SoundEvents.f_11871_;
        };
    }

    /**
     * Most types play at 0.45. BLADE_RIFT, SHIELD_WAVE and BATTLE_WHIRLWIND are louder at 0.65,
     * and LIVING_SOIL is quieter at 0.25.
     */
    private static float volumeFor(SkillEffectType type) {
        return switch (type) {
            case BLADE_RIFT, SHIELD_WAVE, BATTLE_WHIRLWIND -> 0.65F;
            case LIVING_SOIL -> 0.25F;
            default -> 0.45F;
        };
    }

    /**
     * 1.0 leaves the sound's pitch unchanged. For example, GUARD_STANCE plays lower at 0.72 and
     * QUICK_HARVEST plays higher at 1.25.
     */
    private static float pitchFor(SkillEffectType type) {
        return switch (type) {
            case BLADE_RIFT, GUARD_STANCE, SHIELD_WAVE -> 0.72F;
            case FOREST_SPIRIT, WILD_GARDEN, QUICK_HARVEST -> 1.25F;
            default -> 1.0F;
        };
    }
}

/*
 * Plays a skill sound for a player at a position taken from that player, in the players sound
 * category, and does nothing when SkillsConfig.skillSoundsEnabled is false.
 */
package com.norrilin.skills.effects;

import com.norrilin.skills.SkillsConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SkillSounds {
    private SkillSounds() {
    }

    public static void play(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        if (!SkillsConfig.skillSoundsEnabled) {
            return;
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}

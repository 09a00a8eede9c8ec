/*
 * Tracks per-player cooldowns of active skills as absolute end ticks, stored in the player's
 * cooldown tag from SkillStorage. start writes the current time of the player's level plus the
 * configured length. The readers subtract the current time, so a stored tick at or before now
 * means ready.
 */
package com.norrilin.skills.core;

import com.norrilin.skills.SkillsConfig;

import net.minecraft.server.level.ServerPlayer;

public final class CooldownManager {
    private CooldownManager() {
    }

    public static boolean isReady(ServerPlayer player, ActiveSkill skill) {
        return remainingTicks(player, skill) <= 0;
    }

    public static int remainingTicks(ServerPlayer player, ActiveSkill skill) {
        long now = player.m_9236_().m_46467_();
        long endTick = SkillStorage.cooldowns(player).m_128454_(skill.id());
        // Clamped so an expired cooldown reads 0 rather than a negative number.
        return Math.max(0, (int) (endTick - now));
    }

    public static int remainingSeconds(ServerPlayer player, ActiveSkill skill) {
        int ticks = remainingTicks(player, skill);
        if (ticks <= 0) {
            return 0;
        }

        // Rounds up to whole seconds at 20 ticks each. For example, 21 ticks gives (21 + 19) / 20
        // = 2, and 20 ticks gives 1.
        return (ticks + 19) / 20;
    }

    public static void start(ServerPlayer player, ActiveSkill skill) {
        // When cooldowns are disabled nothing is written, so readiness follows whatever end tick
        // was stored last.
        if (!SkillsConfig.activeCooldownsEnabled) {
            return;
        }

        int ticks = SkillsConfig.activeCooldownTicks(skill.id(), skill.defaultCooldownTicks());
        // A negative configured length counts as 0, which makes the skill ready again at once.
        SkillStorage.cooldowns(player).m_128356_(skill.id(), player.m_9236_().m_46467_() + Math.max(0, ticks));
    }
}

/*
 * Keeps all skill data for a player in one compound under the Skills key of the player's
 * persistent data. It holds the selected active skill id, a tag of cooldown end ticks and a tag of
 * temporary state values. Every accessor goes through root, which first creates whatever is
 * missing, so callers never get an absent or wrongly typed sub-tag.
 */
package com.norrilin.skills.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class SkillStorage {
    private static final String DATA_KEY = "Skills";
    private static final String SELECTED_ACTIVE_KEY = "selected_active_skill";
    private static final String COOLDOWNS_KEY = "active_cooldowns";
    private static final String STATES_KEY = "temporary_states";
    private static final String DEFAULT_ACTIVE = "combat_dash";

    private SkillStorage() {
    }

    public static CompoundTag root(Player player) {
        CompoundTag persistent = player.getPersistentData();
        // 10 = compound tag, 8 = string tag
        if (!persistent.m_128425_(DATA_KEY, 10)) {
            persistent.m_128365_(DATA_KEY, new CompoundTag());
        }

        CompoundTag root = persistent.m_128469_(DATA_KEY);
        if (!root.m_128425_(COOLDOWNS_KEY, 10)) {
            root.m_128365_(COOLDOWNS_KEY, new CompoundTag());
        }

        if (!root.m_128425_(STATES_KEY, 10)) {
            root.m_128365_(STATES_KEY, new CompoundTag());
        }

        if (!root.m_128425_(SELECTED_ACTIVE_KEY, 8)) {
            // New or repaired data selects combat_dash until setSelectedActive is called.
            root.m_128359_(SELECTED_ACTIVE_KEY, DEFAULT_ACTIVE);
        }

        return root;
    }

    public static String selectedActive(Player player) {
        return root(player).m_128461_(SELECTED_ACTIVE_KEY);
    }

    public static void setSelectedActive(Player player, String skillId) {
        root(player).m_128359_(SELECTED_ACTIVE_KEY, skillId);
    }

    public static CompoundTag cooldowns(Player player) {
        return root(player).m_128469_(COOLDOWNS_KEY);
    }

    public static CompoundTag states(Player player) {
        return root(player).m_128469_(STATES_KEY);
    }

    /**
     * A key that was never set reads as 0.
     */
    public static long stateLong(Player player, String key) {
        return states(player).m_128454_(key);
    }

    public static void setStateLong(Player player, String key, long value) {
        states(player).m_128356_(key, value);
    }

    public static void clearState(Player player, String key) {
        states(player).m_128473_(key);
    }

    /**
     * States hold expiry ticks. A state set to 500 is live while now is below 500. A cleared or
     * unset state reads 0, so it is not live for any non-negative now.
     */
    public static boolean hasLiveState(Player player, String key, long now) {
        return states(player).m_128454_(key) > now;
    }
}

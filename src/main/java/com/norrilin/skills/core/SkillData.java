/*
 * Per-player facade over SkillStorage that holds only the player and forwards each call. Every
 * accessor therefore reads or writes the player's persistent data directly, and any instance from
 * of() sees the same state as any other.
 */
package com.norrilin.skills.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class SkillData {
    private final Player player;

    private SkillData(Player player) {
        this.player = player;
    }

    public static SkillData of(Player player) {
        return new SkillData(player);
    }

    /**
     * Each call runs SkillStorage.root, which also fills in any missing sub-tags and the default
     * selection.
     */
    public CompoundTag root() {
        return SkillStorage.root(this.player);
    }

    public CompoundTag cooldowns() {
        return SkillStorage.cooldowns(this.player);
    }

    public CompoundTag states() {
        return SkillStorage.states(this.player);
    }

    public String selectedActiveSkill() {
        return SkillStorage.selectedActive(this.player);
    }

    public void selectedActiveSkill(String skillId) {
        SkillStorage.setSelectedActive(this.player, skillId);
    }
}

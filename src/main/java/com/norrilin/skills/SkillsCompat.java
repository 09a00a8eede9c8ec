package com.norrilin.skills;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

/**
 * Checks by mod id whether optional mods are loaded, so other code can add compatibility lines or
 * list the loaded addons in a fixed order with readable names.
 */
public final class SkillsCompat {
    private SkillsCompat() {
    }

    public static boolean loaded(String modId) {
        // Any RuntimeException from the mod-list lookup is treated as not loaded, so callers get
        // false instead of an exception.
        try {
            return ModList.get().isLoaded(modId);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Stops at the first loaded id; an empty argument list returns false.
     */
    public static boolean anyLoaded(String... modIds) {
        for (String modId : modIds) {
            if (loaded(modId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Labels are appended in this fixed order, skipping mods that are not loaded; each call builds
     * a new list.
     */
    public static List<String> loadedAddonNames() {
        List<String> names = new ArrayList<>();
        addIfLoaded(names, "aether", "Aether");
        addIfLoaded(names, "aether_redux", "Aether Redux");
        addIfLoaded(names, "deep_aether", "Deep Aether");
        addIfLoaded(names, "lost_aether_content", "Lost Aether Content");
        addIfLoaded(names, "iceandfire", "Ice and Fire");
        addIfLoaded(names, "cataclysm", "Cataclysm");
        addIfLoaded(names, "irons_spellbooks", "Iron's Spells");
        addIfLoaded(names, "dungeons_and_combat", "Dungeons and Combat");
        addIfLoaded(names, "aquamirae", "Aquamirae");
        addIfLoaded(names, "alexsmobs", "Alex's Mobs");
        addIfLoaded(names, "betterend", "BetterEnd");
        addIfLoaded(names, "betternether", "BetterNether");
        addIfLoaded(names, "twilightforest", "Twilight Forest");
        addIfLoaded(names, "undergarden", "The Undergarden");
        addIfLoaded(names, "stalwart_dungeons", "Stalwart Dungeons");
        addIfLoaded(names, "too_many_bows", "Too Many Bows");
        addIfLoaded(names, "meetyourfight", "Meet Your Fight");
        addIfLoaded(names, "mowziesmobs", "Mowzie's Mobs");
        return names;
    }

    public static String loadedAddonSummary() {
        List<String> names = loadedAddonNames();
        // With no addons loaded this returns the translated gui.skills.compatibility.vanilla_only
        // text, otherwise a comma-joined list such as "Aether, Cataclysm".
        return names.isEmpty() ? Component.m_237115_("gui.skills.compatibility.vanilla_only").getString() : String.join(", ", names);
    }

    private static void addIfLoaded(List<String> names, String modId, String label) {
        if (loaded(modId)) {
            names.add(label);
        }
    }
}

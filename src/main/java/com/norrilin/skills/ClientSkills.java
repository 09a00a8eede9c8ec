/*
 * Client-side copy of the player's six skills, skill points, point price and skill-tree unlock
 * bits, filled by apply and read by the GUI. Levels, xp and next are parallel arrays indexed like
 * IDS; apply replaces them with clamped six-entry copies, so snapshot can index 0–5 without bounds
 * checks. unlocks builds translated description lines per skill, adding extra lines only for
 * compat mods that are loaded.
 */
package com.norrilin.skills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ClientSkills {
    /**
     * The order here fixes the meaning of every array slot and of the index passed to getLevel.
     */
    private static final String[] IDS = {"combat", "archery", "mining", "woodcutting", "farming", "defense"};
    private static int[] levels = new int[IDS.length];
    private static int[] xp = new int[IDS.length];
    /**
     * Each skill starts at 80 until the first apply replaces the array.
     */
    private static int[] next = new int[]{80, 80, 80, 80, 80, 80};
    private static int skillPoints;
    private static int skillPointBuyXpCost = 50;
    private static long unlockedTreeMask;
    private static long unlockedTreeMaskExtra;

    private ClientSkills() {
    }

    /**
     * Null arrays become all zeros, short ones are padded with zeros and long ones cut to six
     * entries, and negatives become 0; next entries are then raised to at least 1, e.g. newNext
     * {0, 120} becomes {1, 120, 1, 1, 1, 1}. The masks are stored as given.
     */
    public static void apply(int[] newLevels, int[] newXp, int[] newNext, int newSkillPoints, long newUnlockedTreeMask, long newUnlockedTreeMaskExtra, int newSkillPointBuyXpCost) {
        levels = normalize(newLevels);
        xp = normalize(newXp);
        next = normalize(newNext);
        skillPoints = Math.max(0, newSkillPoints);
        skillPointBuyXpCost = Math.max(0, newSkillPointBuyXpCost);
        unlockedTreeMask = newUnlockedTreeMask;
        unlockedTreeMaskExtra = newUnlockedTreeMaskExtra;
        for (int i = 0; i < next.length; i++) {
            if (next[i] <= 0) {
                next[i] = 1;
            }
        }
    }

    public static int getLevel(int index) {
        // Indexes outside 0–5 return 0 instead of throwing.
        return index >= 0 && index < levels.length ? levels[index] : 0;
    }

    public static int getSkillPoints() {
        return skillPoints;
    }

    public static int getSkillPointBuyXpCost() {
        return skillPointBuyXpCost;
    }

    public static boolean isTreeSkillUnlocked(int nodeIndex) {
        if (nodeIndex < 0) {
            return false;
        }
        // Two masks cover nodes 0–127; e.g. node 70 is segment 1, bit 6 of unlockedTreeMaskExtra,
        // while any node of 128 or more falls to the default and reads as locked.
        int segment = nodeIndex / 64;
        int localIndex = nodeIndex % 64;
        long bit = 1L << localIndex;
        return switch (segment) {
            case 0 -> (unlockedTreeMask & bit) != 0L;
            case 1 -> (unlockedTreeMaskExtra & bit) != 0L;
            default -> false;
        };
    }

    public static SkillView[] snapshot() {
        SkillView[] views = new SkillView[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            // Name and description are translated on every call from the skill.skills.<id> keys.
            views[i] = new SkillView(IDS[i], tr("skill.skills." + IDS[i]), tr("skill.skills." + IDS[i] + ".description"), levels[i], xp[i], next[i]);
        }
        return views;
    }

    public static List<String> unlocks(String id) {
        List<String> lines = new ArrayList<>();
        // Each known skill gets a fixed count of numbered lines plus optional lines for loaded
        // compat mods; an unknown id gives an empty list.
        switch (id) {
            case "combat" -> {
                addUnlocks(lines, id, 7);
                addIfLoaded(lines, "iceandfire", "skill.skills.unlocks.combat.iceandfire");
                addIfLoaded(lines, "cataclysm", "skill.skills.unlocks.combat.cataclysm");
                addIfLoaded(lines, "dungeons_and_combat", "skill.skills.unlocks.combat.dungeons_and_combat");
            }
            case "archery" -> {
                addUnlocks(lines, id, 6);
                addIfLoaded(lines, "irons_spellbooks", "skill.skills.unlocks.archery.irons_spellbooks");
                addIfLoaded(lines, "iceandfire", "skill.skills.unlocks.archery.iceandfire");
            }
            case "mining", "woodcutting", "farming" -> addUnlocks(lines, id, 6);
            case "defense" -> {
                addUnlocks(lines, id, 8);
                addIfLoaded(lines, "iceandfire", "skill.skills.unlocks.defense.iceandfire");
                addIfLoaded(lines, "cataclysm", "skill.skills.unlocks.defense.cataclysm");
            }
            default -> {
            }
        }
        return lines;
    }

    private static void addUnlocks(List<String> lines, String id, int count) {
        for (int i = 0; i < count; i++) {
            lines.add(tr("skill.skills.unlocks." + id + "." + i));
        }
    }

    private static void addIfLoaded(List<String> lines, String modId, String key) {
        if (SkillsCompat.loaded(modId)) {
            lines.add(tr(key));
        }
    }

    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    private static int[] normalize(int[] source) {
        // copyOf pads with zeros or truncates to IDS.length, so the result always has six entries.
        int[] target = Arrays.copyOf(source == null ? new int[0] : source, IDS.length);
        for (int i = 0; i < target.length; i++) {
            target[i] = Math.max(0, target[i]);
        }
        return target;
    }

    public record SkillView(String id, String name, String description, int level, int xp, int next) {
    }
}

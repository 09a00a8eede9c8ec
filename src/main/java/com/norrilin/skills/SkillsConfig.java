/*
 * Loads the skill settings from two JSON files in a skills folder under the Forge config directory
 * and exposes them as public static fields, lookup maps and query helpers. load() runs the whole
 * cycle. resetToDefaults fills every field and map with built-in values, the default JSON trees
 * are then written or merged into the files, and readCommon and readRequirements overwrite the
 * defaults with whatever the files hold. The default common.json is generated from the maps as
 * resetToDefaults left them, so the reset must come before that tree is built. All state is static
 * and shared: each load call clears and rebuilds it, and a failed read leaves the defaults, or the
 * values read before the failure, in place.
 */
package com.norrilin.skills;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SkillsConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("SkillsConfig");
    /**
     * Pretty printing indents the files written here so they can be edited by hand; the same
     * instance also parses them back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both files live in a skills subfolder of the Forge config directory, which load() creates
     * before writing anything.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("skills");
    private static final Path COMMON_FILE = CONFIG_DIR.resolve("common.json");
    private static final Path REQUIREMENTS_FILE = CONFIG_DIR.resolve("requirements.json");
    /**
     * Keyed by lowercase item id such as minecraft:iron_sword; only readRequirements fills it, and
     * findRequirement checks it before any tag rule.
     */
    private static final Map<String, RequirementConfig> ITEM_REQUIREMENTS = new HashMap<>();
    /**
     * A list rather than a map so lookups test tags in the order they appear in requirements.json,
     * where the first match wins.
     */
    private static final List<TagRequirement> TAG_REQUIREMENTS = new ArrayList<>();
    /**
     * The skill ids put here by resetToDefaults are the only ones readCommon reads from
     * activeSkills, so an id that appears only in the JSON is ignored.
     */
    private static final Map<String, Integer> ACTIVE_SKILL_COOLDOWNS = new HashMap<>();
    private static final Map<String, Boolean> SKILL_ENABLE_FLAGS = new HashMap<>();
    /**
     * Tuning numbers served through skillInt and skillDouble; readCommon floors every value taken
     * from the file at 0.
     */
    private static final Map<String, Double> SKILL_NUMBERS = new HashMap<>();
    /**
     * Per-effect visual switches; as with the other maps, only keys seeded by resetToDefaults are
     * read from the skillVisuals section.
     */
    private static final Map<String, Boolean> SKILL_VISUAL_FLAGS = new HashMap<>();

    /**
     * These initializers hold the built-in values until load() runs, and resetToDefaults repeats
     * the same values, as does defaultCommonJson for the generated file, so a changed default must
     * be changed in all three places.
     */
    public static int maxLevel = 100;
    public static int xpBase = 50;
    public static int xpLinearPerLevel = 20;
    public static int xpQuadraticDivisor = 8;

    public static int combatKillBaseXp = 10;
    public static double combatKillHealthMultiplier = 0.75D;
    public static int combatBossBonusXp = 120;
    public static int combatKillMaxXp = 180;
    public static int combatKillCooldownTicks = 0;

    public static int archeryHitBaseXp = 6;
    public static int archeryArrowBonusXp = 4;
    public static double archeryHealthDivisor = 6.0D;
    public static int archeryHealthMaxBonusXp = 12;
    public static int archeryHitCooldownTicks = 5;

    public static int miningBlockXp = 1;
    public static int miningOreXp = 12;
    public static int miningCooldownTicks = 2;

    public static int woodcuttingLogXp = 4;
    public static int woodcuttingCooldownTicks = 2;

    public static int farmingHarvestXp = 5;
    public static int farmingPlaceXp = 1;
    public static int farmingCooldownTicks = 2;

    public static int defenseDamageBaseXp = 2;
    public static double defenseDamageMultiplier = 8.0D;
    public static int defenseDamageMaxXp = 120;
    public static int defenseDamageCooldownTicks = 10;
    public static int shieldBlockXp = 12;
    public static int shieldBlockCooldownTicks = 10;
    public static int skillBottleLevels = 1;
    public static boolean skillBottleLootEnabled = true;
    public static double skillBottleLootChanceMultiplier = 1.0D;
    public static boolean activeCooldownsEnabled = true;
    public static boolean skillParticlesEnabled = true;
    public static boolean skillSoundsEnabled = true;
    public static boolean enablePlayerAnimations = true;
    public static boolean enableGeckoEffects = true;
    public static boolean enableScreenShake = true;
    /**
     * Expected to be LOW, MEDIUM or HIGH; readCommon uppercases it, and visualParticleBudget
     * treats any other value as HIGH.
     */
    public static String skillEffectQuality = "HIGH";
    public static int maxParticlesPerSkill = 80;
    public static int maxVisibleSkillEffects = 32;
    public static double skillEffectRenderDistance = 48.0D;
    public static boolean safeTeleportEnabled = true;
    public static boolean pvpSkillEffectsEnabled = false;

    /**
     * The class is used only through its static members, so it cannot be instantiated.
     */
    private SkillsConfig() {
    }

    /**
     * Order matters. The reset comes first so the maps hold the keys that readCommon looks for and
     * that defaultCommonJson writes, then missing files are written, new default keys are merged
     * into an existing common.json, and only then are the files read. An IOException is logged and
     * skips the remaining steps, leaving the defaults plus whatever was read before it.
     */
    public static void load() {
        resetToDefaults();
        try {
            // The folder must exist before either file can be created.
            Files.createDirectories(CONFIG_DIR);
            writeDefaultIfMissing(COMMON_FILE, defaultCommonJson());
            // Adds keys that the defaults have but the existing file lacks, keeping every value
            // already there; a file just written above has nothing missing and is not rewritten.
            mergeDefaultObject(COMMON_FILE, defaultCommonJson());
            // requirements.json is only created when absent and is never merged, so entries
            // removed from it stay removed.
            writeDefaultIfMissing(REQUIREMENTS_FILE, defaultRequirementsJson());
            readCommon();
            readRequirements();
        } catch (IOException exception) {
            LOGGER.warn("Could not load Skills config. Defaults will be used.", exception);
        }
    }

    /**
     * Computes base + level * linear + level² / divisor with integer division, never less than 1.
     * With the defaults, level 10 gives 50 + 200 + 100/8 = 50 + 200 + 12 = 262, and level 0 gives
     * 50. At or above maxLevel it returns 0.
     */
    public static int xpToNext(int level) {
        if (level >= maxLevel) {
            return 0;
        }
        // Negative levels are priced like level 0.
        int safeLevel = Math.max(0, level);
        // A divisor of 0 switches the quadratic term off instead of dividing by zero; readCommon
        // allows 0 but not negative divisors.
        int quadratic = xpQuadraticDivisor <= 0 ? 0 : safeLevel * safeLevel / xpQuadraticDivisor;
        // The floor of 1 keeps the result positive even when the public fields hold values that
        // readCommon would not have allowed.
        return Math.max(1, xpBase + safeLevel * xpLinearPerLevel + quadratic);
    }

    /**
     * An exact item entry takes precedence over tag rules, and a tag rule applies only when the
     * item has no entry of its own. For example, the default minecraft:diamond_sword entry (combat
     * 32) is returned even if that item also carries a listed tag with level 0.
     */
    public static Optional<RequirementConfig> findRequirement(ItemStack stack) {
        Optional<RequirementConfig> direct = findDirectRequirement(stack);
        return direct.isPresent() ? direct : findTagRequirement(stack);
    }

    /**
     * Looks up the registry id of the item from m_41720_ in ITEM_REQUIREMENTS. It returns empty
     * when m_41619_ is true, when the item has no registry key, or when no entry exists for it.
     */
    public static Optional<RequirementConfig> findDirectRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId != null) {
            // The id is lowercased to match the keys, which readRequirements also stores in
            // lowercase.
            RequirementConfig direct = ITEM_REQUIREMENTS.get(itemId.toString().toLowerCase(Locale.ROOT));
            if (direct != null) {
                return Optional.of(direct);
            }
        }
        return Optional.empty();
    }

    /**
     * Skills with no flag, including ids that were never registered, count as enabled.
     */
    public static boolean isSkillEnabled(String skillId) {
        return SKILL_ENABLE_FLAGS.getOrDefault(skillId, true);
    }

    /**
     * Unknown ids use the caller's fallback, and the result is never negative, so a fallback of
     * -20 gives 0.
     */
    public static int activeCooldownTicks(String skillId, int fallback) {
        return Math.max(0, ACTIVE_SKILL_COOLDOWNS.getOrDefault(skillId, fallback));
    }

    /**
     * Rounds half up with Math.round, then floors at 0: a stored 2.5 gives 3, and a missing key
     * with fallback -5 gives 0.
     */
    public static int skillInt(String key, int fallback) {
        return Math.max(0, (int) Math.round(SKILL_NUMBERS.getOrDefault(key, (double) fallback)));
    }

    /**
     * Unlike skillInt this applies no clamping; stored values are already at least 0 after
     * readCommon, but a fallback is returned exactly as given.
     */
    public static double skillDouble(String key, double fallback) {
        return SKILL_NUMBERS.getOrDefault(key, fallback);
    }

    /**
     * Unknown keys return the caller's fallback rather than true.
     */
    public static boolean skillVisualFlag(String key, boolean fallback) {
        return SKILL_VISUAL_FLAGS.getOrDefault(key, fallback);
    }

    /**
     * Scales maxParticlesPerSkill by quality. With the default of 80, LOW gives 40, MEDIUM gives
     * 60 and HIGH gives 80. LOW and MEDIUM have floors of 4 and 8, so a budget of 0 still yields 4
     * or 8 on those settings, while HIGH returns it unchanged.
     */
    public static int visualParticleBudget() {
        int budget = Math.max(0, maxParticlesPerSkill);
        // Uppercasing makes the comparison case-insensitive, and a null quality counts as HIGH.
        String quality = skillEffectQuality == null ? "HIGH" : skillEffectQuality.toUpperCase(Locale.ROOT);
        if ("LOW".equals(quality)) {
            return Math.max(4, budget / 2);
        }
        if ("MEDIUM".equals(quality)) {
            // MEDIUM rounds three quarters of the budget, so a budget of 10 gives 7.5, which
            // rounds to 8.
            return Math.max(8, (int) Math.round(budget * 0.75D));
        }
        return budget;
    }

    /**
     * Walks the tag rules in file order and returns the first one whose tag m_204117_ accepts for
     * the stack. A RuntimeException while testing one tag skips only that rule, so later rules are
     * still tried.
     */
    public static Optional<RequirementConfig> findTagRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        for (TagRequirement tagRequirement : TAG_REQUIREMENTS) {
            try {
                if (!stack.m_204117_(tagRequirement.tag())) {
                    continue;
                }
                return Optional.of(tagRequirement.requirement());
            } catch (RuntimeException ignored) {
            }
        }
        return Optional.empty();
    }

    /**
     * Clears every map before refilling it, so keys from a previous load do not survive a reload.
     * The active skill, number and visual keys registered here are the full set that readCommon
     * reads and defaultCommonJson writes, so a new tunable must be registered here to be
     * configurable at all.
     */
    private static void resetToDefaults() {
        ITEM_REQUIREMENTS.clear();
        TAG_REQUIREMENTS.clear();
        ACTIVE_SKILL_COOLDOWNS.clear();
        SKILL_ENABLE_FLAGS.clear();
        SKILL_NUMBERS.clear();
        SKILL_VISUAL_FLAGS.clear();
        maxLevel = 100;
        xpBase = 50;
        xpLinearPerLevel = 20;
        xpQuadraticDivisor = 8;
        combatKillBaseXp = 10;
        combatKillHealthMultiplier = 0.75D;
        combatBossBonusXp = 120;
        combatKillMaxXp = 180;
        combatKillCooldownTicks = 0;
        archeryHitBaseXp = 6;
        archeryArrowBonusXp = 4;
        archeryHealthDivisor = 6.0D;
        archeryHealthMaxBonusXp = 12;
        archeryHitCooldownTicks = 5;
        miningBlockXp = 1;
        miningOreXp = 12;
        miningCooldownTicks = 2;
        woodcuttingLogXp = 4;
        woodcuttingCooldownTicks = 2;
        farmingHarvestXp = 5;
        farmingPlaceXp = 1;
        farmingCooldownTicks = 2;
        defenseDamageBaseXp = 2;
        defenseDamageMultiplier = 8.0D;
        defenseDamageMaxXp = 120;
        defenseDamageCooldownTicks = 10;
        shieldBlockXp = 12;
        shieldBlockCooldownTicks = 10;
        skillBottleLevels = 1;
        skillBottleLootEnabled = true;
        skillBottleLootChanceMultiplier = 1.0D;
        activeCooldownsEnabled = true;
        skillParticlesEnabled = true;
        skillSoundsEnabled = true;
        enablePlayerAnimations = true;
        enableGeckoEffects = true;
        enableScreenShake = true;
        skillEffectQuality = "HIGH";
        maxParticlesPerSkill = 80;
        maxVisibleSkillEffects = 32;
        skillEffectRenderDistance = 48.0D;
        safeTeleportEnabled = true;
        pvpSkillEffectsEnabled = false;
        // Each active skill starts enabled with a cooldown in ticks; mining_mountain_magnet is
        // registered with 0.
        putDefaultActiveSkill("combat_dash", 400);
        putDefaultActiveSkill("combat_blade_rift", 700);
        putDefaultActiveSkill("archery_hunter_mark", 800);
        putDefaultActiveSkill("mining_miner_strike", 300);
        putDefaultActiveSkill("mining_mountain_magnet", 0);
        putDefaultActiveSkill("woodcutting_root_cut", 700);
        putDefaultActiveSkill("farming_fast_harvest", 1800);
        putDefaultActiveSkill("defense_guard_stance", 1200);
        putDefaultActiveSkill("defense_reflecting_shield", 1500);
        putDefaultActiveSkill("combo_battle_whirlwind", 2400);
        putDefaultActiveSkill("combo_berserker_axe", 1800);
        putDefaultActiveSkill("combo_knightly_breakthrough", 1800);

        // Every value is stored as a double, even counts and tick lengths, and callers that need
        // whole numbers read them through skillInt.
        putDefaultNumber("combat_dash_radius", 15.0D);
        putDefaultNumber("combat_instinct_bonus_damage", 2.0D);
        putDefaultNumber("combat_instinct_same_target_cooldown_ticks", 300.0D);
        putDefaultNumber("combat_dash_bonus_damage", 3.0D);
        putDefaultNumber("combat_dash_bonus_window_ticks", 60.0D);
        putDefaultNumber("combat_dash_invisibility_ticks", 120.0D);
        putDefaultNumber("combat_blade_rift_range", 15.0D);
        putDefaultNumber("combat_blade_rift_width", 1.5D);
        putDefaultNumber("combat_blade_rift_damage", 5.0D);
        putDefaultNumber("archery_homing_radius", 20.0D);
        putDefaultNumber("archery_homing_strength", 0.04D);
        putDefaultNumber("archery_homing_max_angle_degrees", 10.0D);
        putDefaultNumber("archery_homing_min_steer_distance", 4.0D);
        putDefaultNumber("archery_homing_duration_ticks", 100.0D);
        putDefaultNumber("archery_eagle_eye_radius", 18.0D);
        putDefaultNumber("archery_eagle_eye_duration_ticks", 60.0D);
        putDefaultNumber("archery_eagle_eye_correction_strength", 0.014D);
        putDefaultNumber("archery_eagle_eye_max_angle_degrees", 9.0D);
        putDefaultNumber("archery_eagle_eye_max_turn_degrees_per_tick", 0.55D);
        putDefaultNumber("archery_eagle_eye_bonus_damage", 1.0D);
        putDefaultNumber("archery_faithful_required_aim_ticks", 35.0D);
        putDefaultNumber("archery_faithful_green_threshold", 0.85D);
        putDefaultNumber("archery_faithful_indicator_radius", 28.0D);
        putDefaultNumber("archery_faithful_indicator_angle_degrees", 9.0D);
        putDefaultNumber("archery_faithful_indicator_interval_ticks", 4.0D);
        putDefaultNumber("archery_faithful_radius", 24.0D);
        putDefaultNumber("archery_faithful_strength", 0.035D);
        putDefaultNumber("archery_faithful_max_angle_degrees", 10.0D);
        putDefaultNumber("archery_faithful_max_turn_degrees_per_tick", 0.75D);
        putDefaultNumber("archery_faithful_duration_ticks", 80.0D);
        putDefaultNumber("archery_hunter_mark_duration_ticks", 240.0D);
        putDefaultNumber("archery_hunter_mark_bonus_damage", 4.0D);
        putDefaultNumber("mining_vein_limit", 16.0D);
        putDefaultNumber("mining_vein_half_x", 2.0D);
        putDefaultNumber("mining_vein_half_y", 2.0D);
        putDefaultNumber("mining_vein_half_z", 2.0D);
        putDefaultNumber("mining_ore_sense_chance", 0.20D);
        putDefaultNumber("mining_ore_sense_radius", 30.0D);
        putDefaultNumber("mining_ore_sense_chain_particles", 14.0D);
        putDefaultNumber("mining_ore_sense_duration_ticks", 100.0D);
        putDefaultNumber("mining_ore_sense_trail_interval_ticks", 2.0D);
        putDefaultNumber("mining_magnet_duration_ticks", 12000.0D);
        putDefaultNumber("mining_magnet_radius", 12.0D);
        putDefaultNumber("woodcutting_root_cut_limit", 10.0D);
        putDefaultNumber("woodcutting_forest_hearing_speed_multiplier", 1.45D);
        putDefaultNumber("woodcutting_forest_spirit_duration_ticks", 400.0D);
        putDefaultNumber("woodcutting_forest_spirit_leaf_radius", 6.0D);
        putDefaultNumber("farming_fast_harvest_radius", 20.0D);
        putDefaultNumber("farming_fast_harvest_limit", 128.0D);
        putDefaultNumber("living_soil_radius", 30.0D);
        putDefaultNumber("living_soil_interval_ticks", 100.0D);
        putDefaultNumber("living_soil_growth_chance", 0.08D);
        putDefaultNumber("living_soil_max_plants", 6.0D);
        putDefaultNumber("living_soil_scan_attempts", 96.0D);
        putDefaultNumber("defense_guard_stance_duration_ticks", 160.0D);
        putDefaultNumber("defense_guard_stance_reduction", 0.35D);
        putDefaultNumber("defense_reflect_wait_ticks", 160.0D);
        putDefaultNumber("defense_reflect_radius", 4.0D);
        putDefaultNumber("defense_shield_block_min_interval_ticks", 4.0D);
        putDefaultNumber("defense_reflect_wave_spokes", 18.0D);
        putDefaultNumber("combo_whirlwind_radius", 4.0D);
        putDefaultNumber("combo_whirlwind_damage", 6.0D);
        putDefaultNumber("combo_whirlwind_strength_ticks", 400.0D);
        putDefaultNumber("combo_berserker_duration_ticks", 240.0D);
        putDefaultNumber("combo_berserker_bonus_damage", 3.0D);
        putDefaultNumber("combo_knight_counter_window_ticks", 80.0D);
        putDefaultNumber("combo_knight_bonus_damage", 5.0D);
        putDefaultNumber("combo_resource_collector_duration_ticks", 400.0D);
        putDefaultNumber("combo_resource_collector_radius", 16.0D);
        putDefaultNumber("combo_wild_garden_radius", 8.0D);
        putDefaultNumber("combo_wild_garden_duration_ticks", 200.0D);
        // Visual flag keys are camelCase while the number keys are snake_case, and the JSON must
        // use exactly the spelling given here.
        putDefaultVisualFlag("combatDashAnimationEnabled", true);
        putDefaultVisualFlag("bladeRiftGeckoEffectEnabled", true);
        putDefaultVisualFlag("minerStrikeParticlesEnabled", true);
        putDefaultVisualFlag("shieldWaveEffectEnabled", true);
        putDefaultVisualFlag("quickHarvestWaveEnabled", true);
        putDefaultVisualFlag("forestSpiritParticlesEnabled", true);
        putDefaultVisualFlag("mountainMagnetAuraEnabled", true);
        putDefaultVisualFlag("rootCutParticlesEnabled", true);
        putDefaultVisualFlag("hunterMarkParticlesEnabled", true);
        putDefaultVisualFlag("livingSoilParticlesEnabled", true);
    }

    /**
     * Each setting reads its key with the current field value as the fallback, so a missing,
     * mistyped or unparsable entry keeps the value from resetToDefaults. A missing section comes
     * back from getObject as an empty object, so every key in it falls back as well. Values are
     * then clamped into their allowed ranges.
     */
    private static void readCommon() throws IOException {
        JsonObject root = readObject(COMMON_FILE);
        // maxLevel is held to 1..1000, so 0 becomes 1 and 5000 becomes 1000.
        maxLevel = clamp(getInt(root, "maxLevel", maxLevel), 1, 1000);

        JsonObject formula = getObject(root, "xpFormula");
        // base has a floor of 1; the linear and quadratic settings may be 0, and a quadratic
        // divisor of 0 disables that term in xpToNext.
        xpBase = Math.max(1, getInt(formula, "base", xpBase));
        xpLinearPerLevel = Math.max(0, getInt(formula, "linearPerLevel", xpLinearPerLevel));
        xpQuadraticDivisor = Math.max(0, getInt(formula, "quadraticDivisor", xpQuadraticDivisor));

        JsonObject xp = getObject(root, "xp");
        combatKillBaseXp = Math.max(0, getInt(xp, "combatKillBase", combatKillBaseXp));
        combatKillHealthMultiplier = Math.max(0.0D, getDouble(xp, "combatKillHealthMultiplier", combatKillHealthMultiplier));
        combatBossBonusXp = Math.max(0, getInt(xp, "combatBossBonus", combatBossBonusXp));
        combatKillMaxXp = Math.max(0, getInt(xp, "combatKillMax", combatKillMaxXp));
        archeryHitBaseXp = Math.max(0, getInt(xp, "archeryHitBase", archeryHitBaseXp));
        archeryArrowBonusXp = Math.max(0, getInt(xp, "archeryArrowBonus", archeryArrowBonusXp));
        // The divisor is floored at 0.1 rather than 0, so a configured 0 or negative value becomes
        // 0.1.
        archeryHealthDivisor = Math.max(0.1D, getDouble(xp, "archeryHealthDivisor", archeryHealthDivisor));
        archeryHealthMaxBonusXp = Math.max(0, getInt(xp, "archeryHealthMaxBonus", archeryHealthMaxBonusXp));
        miningBlockXp = Math.max(0, getInt(xp, "miningBlock", miningBlockXp));
        miningOreXp = Math.max(0, getInt(xp, "miningOre", miningOreXp));
        woodcuttingLogXp = Math.max(0, getInt(xp, "woodcuttingLog", woodcuttingLogXp));
        farmingHarvestXp = Math.max(0, getInt(xp, "farmingHarvest", farmingHarvestXp));
        farmingPlaceXp = Math.max(0, getInt(xp, "farmingPlace", farmingPlaceXp));
        defenseDamageBaseXp = Math.max(0, getInt(xp, "defenseDamageBase", defenseDamageBaseXp));
        defenseDamageMultiplier = Math.max(0.0D, getDouble(xp, "defenseDamageMultiplier", defenseDamageMultiplier));
        defenseDamageMaxXp = Math.max(0, getInt(xp, "defenseDamageMax", defenseDamageMaxXp));
        shieldBlockXp = Math.max(0, getInt(xp, "shieldBlock", shieldBlockXp));

        JsonObject cooldowns = getObject(root, "cooldowns");
        combatKillCooldownTicks = Math.max(0, getInt(cooldowns, "combatKillTicks", combatKillCooldownTicks));
        archeryHitCooldownTicks = Math.max(0, getInt(cooldowns, "archeryHitTicks", archeryHitCooldownTicks));
        miningCooldownTicks = Math.max(0, getInt(cooldowns, "miningTicks", miningCooldownTicks));
        woodcuttingCooldownTicks = Math.max(0, getInt(cooldowns, "woodcuttingTicks", woodcuttingCooldownTicks));
        farmingCooldownTicks = Math.max(0, getInt(cooldowns, "farmingTicks", farmingCooldownTicks));
        defenseDamageCooldownTicks = Math.max(0, getInt(cooldowns, "defenseDamageTicks", defenseDamageCooldownTicks));
        shieldBlockCooldownTicks = Math.max(0, getInt(cooldowns, "shieldBlockTicks", shieldBlockCooldownTicks));

        JsonObject bottles = getObject(root, "bottles");
        // Levels per bottle are held to 1..100.
        skillBottleLevels = clamp(getInt(bottles, "levelsPerBottle", skillBottleLevels), 1, 100);
        skillBottleLootEnabled = getBoolean(bottles, "lootEnabled", skillBottleLootEnabled);
        skillBottleLootChanceMultiplier = Math.max(0.0D, getDouble(bottles, "lootChanceMultiplier", skillBottleLootChanceMultiplier));

        JsonObject skillSystem = getObject(root, "skillSystem");
        activeCooldownsEnabled = getBoolean(skillSystem, "activeCooldownsEnabled", activeCooldownsEnabled);
        // Both spellings are read: enableSkillParticles wins when present, then particlesEnabled,
        // then the current value. The sound keys on the next line follow the same order.
        skillParticlesEnabled = getBoolean(skillSystem, "enableSkillParticles", getBoolean(skillSystem, "particlesEnabled", skillParticlesEnabled));
        skillSoundsEnabled = getBoolean(skillSystem, "enableSkillSounds", getBoolean(skillSystem, "soundsEnabled", skillSoundsEnabled));
        enablePlayerAnimations = getBoolean(skillSystem, "enablePlayerAnimations", enablePlayerAnimations);
        enableGeckoEffects = getBoolean(skillSystem, "enableGeckoEffects", enableGeckoEffects);
        enableScreenShake = getBoolean(skillSystem, "enableScreenShake", enableScreenShake);
        // Uppercased so that lowercase or mixed-case text in the file still matches in
        // visualParticleBudget; a value that cannot be read as a string keeps the current setting.
        skillEffectQuality = getString(skillSystem, "skillEffectQuality", skillEffectQuality).toUpperCase(Locale.ROOT);
        maxParticlesPerSkill = Math.max(0, getInt(skillSystem, "maxParticlesPerSkill", maxParticlesPerSkill));
        maxVisibleSkillEffects = Math.max(0, getInt(skillSystem, "maxVisibleSkillEffects", maxVisibleSkillEffects));
        // Render distance has a floor of 4.
        skillEffectRenderDistance = Math.max(4.0D, getDouble(skillSystem, "skillEffectRenderDistance", skillEffectRenderDistance));
        safeTeleportEnabled = getBoolean(skillSystem, "safeTeleportEnabled", safeTeleportEnabled);
        pvpSkillEffectsEnabled = getBoolean(skillSystem, "pvpSkillEffectsEnabled", pvpSkillEffectsEnabled);

        JsonObject activeSkills = getObject(root, "activeSkills");
        // Loops over a copy of the registered ids so the maps can be written inside the loop. Each
        // id's section may set enabled and cooldownTicks, a missing section leaves both unchanged,
        // and negative cooldowns become 0.
        for (String skillId : new ArrayList<>(ACTIVE_SKILL_COOLDOWNS.keySet())) {
            JsonObject skill = getObject(activeSkills, skillId);
            SKILL_ENABLE_FLAGS.put(skillId, getBoolean(skill, "enabled", SKILL_ENABLE_FLAGS.getOrDefault(skillId, true)));
            ACTIVE_SKILL_COOLDOWNS.put(skillId, Math.max(0, getInt(skill, "cooldownTicks", ACTIVE_SKILL_COOLDOWNS.get(skillId))));
        }

        JsonObject skillBalance = getObject(root, "skillBalance");
        // Every registered number is read from skillBalance and floored at 0, and keys in the file
        // that were never registered are ignored.
        for (String key : new ArrayList<>(SKILL_NUMBERS.keySet())) {
            SKILL_NUMBERS.put(key, Math.max(0.0D, getDouble(skillBalance, key, SKILL_NUMBERS.get(key))));
        }

        JsonObject skillVisuals = getObject(root, "skillVisuals");
        // Visual flags follow the same pattern without any clamping.
        for (String key : new ArrayList<>(SKILL_VISUAL_FLAGS.keySet())) {
            SKILL_VISUAL_FLAGS.put(key, getBoolean(skillVisuals, key, SKILL_VISUAL_FLAGS.get(key)));
        }
    }

    /**
     * Item keys are lowercased before they are stored, so entries that differ only in case
     * collapse into one, and the later entry in the file wins. Entries that parseRequirement
     * rejects are skipped without a log message.
     */
    private static void readRequirements() throws IOException {
        JsonObject root = readObject(REQUIREMENTS_FILE);
        JsonObject items = getObject(root, "items");
        for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
            RequirementConfig requirement = parseRequirement(entry.getValue());
            if (requirement != null) {
                ITEM_REQUIREMENTS.put(entry.getKey().toLowerCase(Locale.ROOT), requirement);
            }
        }

        JsonObject tags = getObject(root, "tags");
        for (Map.Entry<String, JsonElement> entry : tags.entrySet()) {
            RequirementConfig requirement = parseRequirement(entry.getValue());
            // The leading # is optional for tag keys, so #minecraft:swords and minecraft:swords
            // name the same tag. A key that ResourceLocation rejects is logged by parseLocation
            // and skipped.
            ResourceLocation tagId = parseLocation(entry.getKey().startsWith("#") ? entry.getKey().substring(1) : entry.getKey());
            if (requirement != null && tagId != null) {
                // Rules are appended in the order Gson keeps for the object's entries, which is
                // the file order, and that order decides which rule findTagRequirement returns
                // when an item carries several listed tags.
                TAG_REQUIREMENTS.add(new TagRequirement(TagKey.m_203882_(Registries.f_256913_, tagId), requirement));
            }
        }
    }

    /**
     * Returns null for anything that is not an object or that lacks a non-empty skill. The skill
     * is lowercased, and a missing level reads as 0 while a negative level is raised to 0, so an
     * entry with skill Mining and level -3 becomes (mining, 0).
     */
    private static RequirementConfig parseRequirement(JsonElement element) {
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        String skill = getString(object, "skill", "").toLowerCase(Locale.ROOT);
        int level = Math.max(0, getInt(object, "level", 0));
        if (skill.isEmpty()) {
            return null;
        }
        return new RequirementConfig(skill, level);
    }

    /**
     * Only creates the file; an existing file is never overwritten here, even one that is empty or
     * invalid.
     */
    private static void writeDefaultIfMissing(Path file, JsonObject object) throws IOException {
        if (Files.exists(file)) {
            return;
        }
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(object, writer);
        }
    }

    /**
     * Rewrites the file only when mergeMissing added at least one key, so an up-to-date file is
     * left untouched on disk. Added keys follow the existing ones in each object, and the whole
     * tree is written again with pretty printing.
     */
    private static void mergeDefaultObject(Path file, JsonObject defaults) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        JsonObject current = readObject(file);
        // An unreadable file reads as empty and is left as the user wrote it, not overwritten with the defaults.
        if (current.size() > 0 && mergeMissing(current, defaults)) {
            try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(current, writer);
            }
        }
    }

    /**
     * Recursively adds each default key that is missing from current, deep-copying the value so
     * the default tree is not shared with the file's tree. An existing key is never replaced, even
     * when its type differs from the default, and the merge descends only when both sides are
     * objects. Returns whether anything was added at any depth.
     */
    private static boolean mergeMissing(JsonObject current, JsonObject defaults) {
        boolean changed = false;
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            JsonElement existing = current.get(entry.getKey());
            if (existing == null) {
                current.add(entry.getKey(), entry.getValue().deepCopy());
                changed = true;
                continue;
            }
            if (existing.isJsonObject() && entry.getValue().isJsonObject()) {
                changed |= mergeMissing(existing.getAsJsonObject(), entry.getValue().getAsJsonObject());
            }
        }
        return changed;
    }

    /**
     * Parse errors, an empty file and a top level that is not an object all yield an empty
     * JsonObject, so callers see every key as missing. An IOException from opening the file is not
     * caught here and reaches load.
     */
    private static JsonObject readObject(Path file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException exception) {
            LOGGER.warn("Invalid JSON in {}. Defaults will be used for this file.", file, exception);
            return new JsonObject();
        }
    }

    /**
     * Builds the complete default common.json. The fixed settings are literals that mirror
     * resetToDefaults, while activeSkills, skillBalance and skillVisuals are copied from the maps,
     * so this must run while those maps still hold their defaults, as load arranges. The copied
     * sections come out in HashMap iteration order, not in registration order.
     */
    private static JsonObject defaultCommonJson() {
        JsonObject root = new JsonObject();
        root.addProperty("maxLevel", 100);

        JsonObject formula = new JsonObject();
        formula.addProperty("base", 50);
        formula.addProperty("linearPerLevel", 20);
        formula.addProperty("quadraticDivisor", 8);
        root.add("xpFormula", formula);

        JsonObject xp = new JsonObject();
        xp.addProperty("combatKillBase", 10);
        xp.addProperty("combatKillHealthMultiplier", 0.75D);
        xp.addProperty("combatBossBonus", 120);
        xp.addProperty("combatKillMax", 180);
        xp.addProperty("archeryHitBase", 6);
        xp.addProperty("archeryArrowBonus", 4);
        xp.addProperty("archeryHealthDivisor", 6.0D);
        xp.addProperty("archeryHealthMaxBonus", 12);
        xp.addProperty("miningBlock", 1);
        xp.addProperty("miningOre", 12);
        xp.addProperty("woodcuttingLog", 4);
        xp.addProperty("farmingHarvest", 5);
        xp.addProperty("farmingPlace", 1);
        xp.addProperty("defenseDamageBase", 2);
        xp.addProperty("defenseDamageMultiplier", 8.0D);
        xp.addProperty("defenseDamageMax", 120);
        xp.addProperty("shieldBlock", 12);
        root.add("xp", xp);

        JsonObject cooldowns = new JsonObject();
        cooldowns.addProperty("combatKillTicks", 0);
        cooldowns.addProperty("archeryHitTicks", 5);
        cooldowns.addProperty("miningTicks", 2);
        cooldowns.addProperty("woodcuttingTicks", 2);
        cooldowns.addProperty("farmingTicks", 2);
        cooldowns.addProperty("defenseDamageTicks", 10);
        cooldowns.addProperty("shieldBlockTicks", 10);
        root.add("cooldowns", cooldowns);

        JsonObject bottles = new JsonObject();
        bottles.addProperty("levelsPerBottle", 1);
        bottles.addProperty("lootEnabled", true);
        bottles.addProperty("lootChanceMultiplier", 1.0D);
        root.add("bottles", bottles);

        JsonObject skillSystem = new JsonObject();
        skillSystem.addProperty("activeCooldownsEnabled", true);
        // Both spellings of the particle and sound switches are written, and readCommon prefers
        // the enableSkill keys when both exist.
        skillSystem.addProperty("particlesEnabled", true);
        skillSystem.addProperty("soundsEnabled", true);
        skillSystem.addProperty("enableSkillParticles", true);
        skillSystem.addProperty("enableSkillSounds", true);
        skillSystem.addProperty("enablePlayerAnimations", true);
        skillSystem.addProperty("enableGeckoEffects", true);
        skillSystem.addProperty("enableScreenShake", true);
        skillSystem.addProperty("skillEffectQuality", "HIGH");
        skillSystem.addProperty("maxParticlesPerSkill", 80);
        skillSystem.addProperty("maxVisibleSkillEffects", 32);
        skillSystem.addProperty("skillEffectRenderDistance", 48.0D);
        skillSystem.addProperty("safeTeleportEnabled", true);
        skillSystem.addProperty("pvpSkillEffectsEnabled", false);
        root.add("skillSystem", skillSystem);

        JsonObject activeSkills = new JsonObject();
        for (Map.Entry<String, Integer> entry : ACTIVE_SKILL_COOLDOWNS.entrySet()) {
            JsonObject skill = new JsonObject();
            skill.addProperty("enabled", SKILL_ENABLE_FLAGS.getOrDefault(entry.getKey(), true));
            skill.addProperty("cooldownTicks", entry.getValue());
            activeSkills.add(entry.getKey(), skill);
        }
        root.add("activeSkills", activeSkills);

        JsonObject skillBalance = new JsonObject();
        for (Map.Entry<String, Double> entry : SKILL_NUMBERS.entrySet()) {
            skillBalance.addProperty(entry.getKey(), entry.getValue());
        }
        root.add("skillBalance", skillBalance);

        JsonObject skillVisuals = new JsonObject();
        for (Map.Entry<String, Boolean> entry : SKILL_VISUAL_FLAGS.entrySet()) {
            skillVisuals.addProperty(entry.getKey(), entry.getValue());
        }
        root.add("skillVisuals", skillVisuals);
        return root;
    }

    /**
     * Built-in equipment gates, each mapping an item or tag to a skill and a minimum level. Tag
     * keys are written with a # prefix, which readRequirements strips.
     */
    private static JsonObject defaultRequirementsJson() {
        JsonObject root = new JsonObject();

        JsonObject items = new JsonObject();
        putRequirement(items, "minecraft:wooden_sword", "combat", 0);
        putRequirement(items, "minecraft:stone_sword", "combat", 4);
        putRequirement(items, "minecraft:golden_sword", "combat", 7);
        putRequirement(items, "minecraft:iron_sword", "combat", 14);
        putRequirement(items, "minecraft:trident", "archery", 28);
        putRequirement(items, "minecraft:mace", "combat", 28);
        putRequirement(items, "minecraft:diamond_sword", "combat", 32);
        putRequirement(items, "minecraft:netherite_sword", "combat", 50);

        putRequirement(items, "minecraft:arrow", "archery", 0);
        putRequirement(items, "minecraft:bow", "archery", 4);
        putRequirement(items, "minecraft:spectral_arrow", "archery", 8);
        putRequirement(items, "minecraft:tipped_arrow", "archery", 12);
        putRequirement(items, "minecraft:crossbow", "archery", 18);
        putRequirement(items, "minecraft:firework_rocket", "archery", 24);

        putRequirement(items, "minecraft:wooden_pickaxe", "mining", 0);
        putRequirement(items, "minecraft:wooden_shovel", "mining", 0);
        putRequirement(items, "minecraft:stone_pickaxe", "mining", 4);
        putRequirement(items, "minecraft:stone_shovel", "mining", 3);
        putRequirement(items, "minecraft:golden_pickaxe", "mining", 7);
        putRequirement(items, "minecraft:golden_shovel", "mining", 6);
        putRequirement(items, "minecraft:flint_and_steel", "mining", 8);
        putRequirement(items, "minecraft:iron_pickaxe", "mining", 15);
        putRequirement(items, "minecraft:iron_shovel", "mining", 12);
        putRequirement(items, "minecraft:diamond_pickaxe", "mining", 34);
        putRequirement(items, "minecraft:diamond_shovel", "mining", 28);
        putRequirement(items, "minecraft:netherite_pickaxe", "mining", 52);
        putRequirement(items, "minecraft:netherite_shovel", "mining", 46);

        putRequirement(items, "minecraft:wooden_axe", "woodcutting", 0);
        putRequirement(items, "minecraft:stone_axe", "woodcutting", 4);
        putRequirement(items, "minecraft:golden_axe", "woodcutting", 6);
        putRequirement(items, "minecraft:shears", "woodcutting", 8);
        putRequirement(items, "minecraft:iron_axe", "woodcutting", 13);
        putRequirement(items, "minecraft:diamond_axe", "woodcutting", 30);
        putRequirement(items, "minecraft:netherite_axe", "woodcutting", 48);

        putRequirement(items, "minecraft:wooden_hoe", "farming", 0);
        putRequirement(items, "minecraft:stone_hoe", "farming", 3);
        putRequirement(items, "minecraft:golden_hoe", "farming", 5);
        putRequirement(items, "minecraft:fishing_rod", "farming", 6);
        putRequirement(items, "minecraft:iron_hoe", "farming", 12);
        putRequirement(items, "minecraft:diamond_hoe", "farming", 26);
        putRequirement(items, "minecraft:netherite_hoe", "farming", 44);

        putRequirement(items, "minecraft:leather_helmet", "defense", 0);
        putRequirement(items, "minecraft:leather_chestplate", "defense", 0);
        putRequirement(items, "minecraft:leather_leggings", "defense", 0);
        putRequirement(items, "minecraft:leather_boots", "defense", 0);
        putRequirement(items, "minecraft:golden_helmet", "defense", 8);
        putRequirement(items, "minecraft:golden_chestplate", "defense", 8);
        putRequirement(items, "minecraft:golden_leggings", "defense", 8);
        putRequirement(items, "minecraft:golden_boots", "defense", 8);
        putRequirement(items, "minecraft:shield", "defense", 10);
        putRequirement(items, "minecraft:chainmail_helmet", "defense", 12);
        putRequirement(items, "minecraft:chainmail_chestplate", "defense", 12);
        putRequirement(items, "minecraft:chainmail_leggings", "defense", 12);
        putRequirement(items, "minecraft:chainmail_boots", "defense", 12);
        putRequirement(items, "minecraft:turtle_helmet", "defense", 18);
        putRequirement(items, "minecraft:iron_helmet", "defense", 18);
        putRequirement(items, "minecraft:iron_chestplate", "defense", 18);
        putRequirement(items, "minecraft:iron_leggings", "defense", 18);
        putRequirement(items, "minecraft:iron_boots", "defense", 18);
        putRequirement(items, "minecraft:diamond_helmet", "defense", 36);
        putRequirement(items, "minecraft:diamond_chestplate", "defense", 36);
        putRequirement(items, "minecraft:diamond_leggings", "defense", 36);
        putRequirement(items, "minecraft:diamond_boots", "defense", 36);
        putRequirement(items, "minecraft:totem_of_undying", "defense", 42);
        putRequirement(items, "minecraft:elytra", "defense", 48);
        putRequirement(items, "minecraft:netherite_helmet", "defense", 55);
        putRequirement(items, "minecraft:netherite_chestplate", "defense", 55);
        putRequirement(items, "minecraft:netherite_leggings", "defense", 55);
        putRequirement(items, "minecraft:netherite_boots", "defense", 55);
        root.add("items", items);

        JsonObject tags = new JsonObject();
        // These tag rules are consulted only for items with no entry of their own, so a tagged
        // item missing from the item list resolves to level 0 of the matching skill.
        putRequirement(tags, "#minecraft:swords", "combat", 0);
        putRequirement(tags, "#minecraft:pickaxes", "mining", 0);
        putRequirement(tags, "#minecraft:axes", "woodcutting", 0);
        putRequirement(tags, "#minecraft:shovels", "mining", 0);
        putRequirement(tags, "#minecraft:hoes", "farming", 0);
        putRequirement(tags, "#forge:tools/pickaxes", "mining", 0);
        putRequirement(tags, "#forge:tools/axes", "woodcutting", 0);
        putRequirement(tags, "#forge:tools/shovels", "mining", 0);
        putRequirement(tags, "#forge:tools/hoes", "farming", 0);
        putRequirement(tags, "#forge:swords", "combat", 0);
        putRequirement(tags, "#forge:armor", "defense", 0);
        root.add("tags", tags);
        return root;
    }

    /**
     * Writes one requirement as an object with skill and level, the shape that parseRequirement
     * reads back.
     */
    private static void putRequirement(JsonObject parent, String key, String skill, int level) {
        JsonObject object = new JsonObject();
        object.addProperty("skill", skill);
        object.addProperty("level", level);
        parent.add(key, object);
    }

    /**
     * Registers an active skill as enabled with the given cooldown; readCommon only reads skills
     * registered this way.
     */
    private static void putDefaultActiveSkill(String skillId, int cooldownTicks) {
        SKILL_ENABLE_FLAGS.put(skillId, true);
        ACTIVE_SKILL_COOLDOWNS.put(skillId, cooldownTicks);
    }

    private static void putDefaultNumber(String key, double value) {
        SKILL_NUMBERS.put(key, value);
    }

    private static void putDefaultVisualFlag(String key, boolean value) {
        SKILL_VISUAL_FLAGS.put(key, value);
    }

    /**
     * A missing key or a non-object value yields a fresh empty object, so callers can chain
     * lookups without null checks and simply get their fallbacks.
     */
    private static JsonObject getObject(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * Returns the fallback when the key is missing or the value cannot be read as an int, such as
     * an object, an array, JSON null or non-numeric text; a numeric string is converted by Gson.
     */
    private static int getInt(JsonObject object, String key, int fallback) {
        JsonElement element = object.get(key);
        try {
            return element == null ? fallback : element.getAsInt();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Uses the same fallback rule as getInt for values that cannot be read as a double.
     */
    private static double getDouble(JsonObject object, String key, double fallback) {
        JsonElement element = object.get(key);
        try {
            return element == null ? fallback : element.getAsDouble();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Follows the same fallback rule; for a string value Gson parses the text, so only text equal
     * to true, ignoring case, reads as true.
     */
    private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = object.get(key);
        try {
            return element == null ? fallback : element.getAsBoolean();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * An explicit JSON null, an object or an array falls back, while a number or boolean is
     * returned as its text.
     */
    private static String getString(JsonObject object, String key, String fallback) {
        JsonElement element = object.get(key);
        try {
            return element == null ? fallback : element.getAsString();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Expects min to be at most max; for example clamp(0, 1, 1000) returns 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns null instead of throwing when ResourceLocation rejects the text, after logging the
     * value, and readRequirements then skips that tag.
     */
    private static ResourceLocation parseLocation(String value) {
        try {
            return new ResourceLocation(value);
        } catch (RuntimeException exception) {
            LOGGER.warn("Ignoring invalid requirement id: {}", value);
            return null;
        }
    }

    /**
     * A skill id and the minimum level for using an item; parseRequirement always builds it with a
     * lowercase, non-empty skill and a level of at least 0.
     */
    public record RequirementConfig(String skill, int level) {
    }

    /**
     * Pairs an item tag with the requirement it grants; callers only see the requirement, through
     * findTagRequirement.
     */
    private record TagRequirement(TagKey<Item> tag, RequirementConfig requirement) {
    }
}

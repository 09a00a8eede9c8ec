/*
 * Runs a server-side skill system in which six skills gain XP from kills, projectile hits, broken
 * or placed blocks and damage taken, and every level gained earns points to spend on a 100-slot
 * unlock tree of stat ranks and passive effects. All per-player state lives in one CompoundTag
 * under DATA_KEY in the player's persistent data; initSkills clamps and reconciles it, and
 * syncToClient sends levels, XP, points and both unlock masks after each change. Forge event
 * handlers feed XP in, gate items and armor behind requirements resolved from config, tags,
 * classes and id substrings, and apply tree effects alongside SkillManager. Crafting bonuses are
 * retried through a per-player pending queue, and skill bottles come from chest loot and the
 * seeker stat.
 */
package com.norrilin.skills;
import com.norrilin.skills.core.SkillManager;
import com.norrilin.skills.entity.PlayerCloneEntity;
import com.google.common.collect.Multimap;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;
import org.slf4j.Logger;

@Mod(SkillsMod.MODID)
public class SkillsMod {
    
    /**
     * Ordinal order matters: basic tree node i belongs to Skill.values()[i / 3], the sync packet
     * arrays are indexed by ordinal, and tooltips read ClientSkills by ordinal. Reordering these
     * constants would move nodes 0-17 to other skills and shift what the client shows.
     */
    private enum Skill {
        
        COMBAT("combat", "Combat"),
        ARCHERY("archery", "Archery"),
        MINING("mining", "Mining"),
        WOODCUTTING("woodcutting", "Woodcutting"),
        FARMING("farming", "Farming"),
        DEFENSE("defense", "Defense");
        
        /**
         * Lower-case id used to build NBT keys, command arguments, bottle item ids and translation
         * keys; skillById compares against it after lower-casing the input.
         */
        private final String id;
        private final String name;
        
        Skill(String id, String name) {
            this.id = id;
            this.name = name;
        }
        
        /**
         * Per-skill NBT key inside the skills compound, e.g. "combat_level"; xpKey gives the
         * matching "combat_xp" next to it.
         */
        private String levelKey() {
            return id + "_level";
        }
        
        private String xpKey() {
            return id + "_xp";
        }
        
        /**
         * Yields keys such as "skill.skills.mining", which skillNameComponent turns into chat and
         * tooltip text.
         */
        private String translationKey() {
            return "skill." + SkillsMod.MODID + "." + id;
        }
    }
    
    public static final String MODID = "skills";
    
    /**
     * Fallback that maxLevel uses when SkillsConfig.maxLevel is zero or negative.
     */
    private static final int DEFAULT_MAX_LEVEL = 100;
    
    /**
     * Deferred registers hold their entries until the constructor attaches them to the mod event
     * bus; the RegistryObjects below are only resolved with get() after that has happened.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);
    /**
     * Each bottle is registered as "<skill id>_skill_bottle" and bound to its Skill through
     * registerSkillBottle.
     */
    private static final RegistryObject<Item> COMBAT_SKILL_BOTTLE = registerSkillBottle(Skill.COMBAT);
    private static final RegistryObject<Item> ARCHERY_SKILL_BOTTLE = registerSkillBottle(Skill.ARCHERY);
    private static final RegistryObject<Item> MINING_SKILL_BOTTLE = registerSkillBottle(Skill.MINING);
    private static final RegistryObject<Item> WOODCUTTING_SKILL_BOTTLE = registerSkillBottle(Skill.WOODCUTTING);
    private static final RegistryObject<Item> FARMING_SKILL_BOTTLE = registerSkillBottle(Skill.FARMING);
    private static final RegistryObject<Item> DEFENSE_SKILL_BOTTLE = registerSkillBottle(Skill.DEFENSE);
    /**
     * Registers the loot modifier codec under "skill_bottle_chest_loot";
     * SkillBottleChestLootModifier.codec() hands this same entry back.
     */
    private static final RegistryObject<Codec<? extends IGlobalLootModifier>> SKILL_BOTTLE_CHEST_LOOT =
            LOOT_MODIFIERS.register("skill_bottle_chest_loot", () -> SkillBottleChestLootModifier.CODEC);

    /**
     * Clone entity type registered as "player_clone" in the CREATURE category; its attribute set
     * is supplied by the EntityAttributeCreationEvent listener in the constructor.
     */
    public static final RegistryObject<EntityType<PlayerCloneEntity>> PLAYER_CLONE =
            ENTITY_TYPES.register("player_clone", () -> EntityType.Builder.<PlayerCloneEntity>m_20704_(PlayerCloneEntity::new,
                            MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(new ResourceLocation(MODID, "player_clone").toString()));
    /**
     * All six bottles in one list, used to fill creative tabs and by isSkillBottle to recognise a
     * bottle in loot or container slots.
     */
    private static final List<RegistryObject<Item>> SKILL_BOTTLES = List.of(
            COMBAT_SKILL_BOTTLE,
            ARCHERY_SKILL_BOTTLE,
            MINING_SKILL_BOTTLE,
            WOODCUTTING_SKILL_BOTTLE,
            FARMING_SKILL_BOTTLE,
            DEFENSE_SKILL_BOTTLE
    );

    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Name of the compound in the player's persistent data holding every skill value: levels, XP,
     * points, unlock masks, XP and tree cooldown timestamps, warning timestamps and tree flags.
     * The reset commands remove this one entry, which wipes all of them at once.
     */
    private static final String DATA_KEY = "Skills";
    private static final String TREE_UNLOCKED_KEY = "tree_unlocked_mask";
    private static final String TREE_UNLOCKED_EXTRA_KEY = "tree_unlocked_mask_extra";
    /**
     * Flag written to a container block entity's persistent data once the seeker roll has happened
     * there, so each container is rolled at most once.
     */
    private static final String SEEKER_LOOT_MARKER = MODID + "_seeker_bottle_rolled";
    /**
     * Item-stack NBT keys: FOOD_BONUS_KEY keeps the cooking fraction that produced the bonus and
     * FOOD_EXTRA_NUTRITION_KEY the extra nutrition to grant; applyFinishedFoodBonus falls back to
     * the fraction when the nutrition value is zero or missing.
     */
    private static final String FOOD_BONUS_KEY = "SkillsFoodBonus";
    private static final String FOOD_EXTRA_NUTRITION_KEY = "SkillsFoodExtraNutrition";
    /**
     * Chance that the forge stat fires at all on an eligible crafted item; the stat value then
     * sets how large the bonus is.
     */
    private static final double FORGE_DURABILITY_PROC_CHANCE = 0.25D;
    /**
     * Number of failed application tries a queued item bonus gets, one per player tick after its
     * one-tick delay, before it is discarded.
     */
    private static final int PENDING_ITEM_BONUS_TICKS = 40;
    
    /**
     * Queued crafting and smelting bonuses per player UUID in one static map for the whole server;
     * only processPendingItemBonuses drains a player's list, on that player's ticks, and it
     * removes the entry once the list is empty.
     */
    private static final Map<UUID, List<PendingItemBonus>> PENDING_ITEM_BONUSES = new HashMap<>();
    
    /**
     * Point bookkeeping: SKILL_POINTS_KEY is the unspent balance, SKILL_POINTS_EARNED_KEY counts
     * points granted from levels and is compared with the level sum by initSkills,
     * SKILL_POINTS_BOUGHT_KEY counts XP purchases and drives the next price.
     */
    private static final String SKILL_POINTS_KEY = "skill_points";
    private static final String SKILL_POINTS_EARNED_KEY = "skill_points_earned";
    private static final String SKILL_POINTS_BOUGHT_KEY = "skill_points_bought";
    /**
     * Price model for buying a point; skillPointPurchaseCost uses the literals 50, 25 and 500,
     * which equal these three values.
     */
    private static final int TREE_POINT_BUY_BASE_XP = 50;
    private static final int TREE_POINT_BUY_STEP_XP = 25;
    private static final int TREE_POINT_BUY_MAX_XP = 500;
    /**
     * Node index layout: 0-17 basic nodes (three per skill in Skill order), 18-22 combos, 23-78
     * the stat grid of 8 stats by 7 ranks, 79-99 extras, 100 slots in all.
     */
    private static final int TREE_BASIC_COUNT = 18;
    private static final int TREE_COMBO_COUNT = 5;
    private static final int TREE_STAT_START = TREE_BASIC_COUNT + TREE_COMBO_COUNT;
    private static final int TREE_STAT_TYPE_COUNT = 8;
    private static final int TREE_STAT_RANK_COUNT = 7;
    /**
     * Stat ranks 0-4 cost TREE_STAT_GRAY_COST (1 point) and ranks 5-6 cost TREE_STAT_GOLD_COST (2
     * points).
     */
    private static final int TREE_STAT_GRAY_RANK_COUNT = 5;
    private static final int TREE_STAT_NODE_COUNT = TREE_STAT_TYPE_COUNT * TREE_STAT_RANK_COUNT;
    // Extra nodes follow the stat grid.
    private static final int TREE_EXTRA_START = TREE_STAT_START + TREE_STAT_NODE_COUNT;
    private static final int TREE_EXTRA_NODE_COUNT = 21;
    private static final int TREE_NODE_COUNT = TREE_EXTRA_START + TREE_EXTRA_NODE_COUNT;
    /**
     * Stat ids index TREE_STAT_IDS and the rows of TREE_STAT_VALUES; stat s occupies nodes 23 + 7s
     * to 29 + 7s, so damage (2) is nodes 37-43 and cooking (7) is 72-78.
     */
    private static final int TREE_STAT_SPEED = 0;
    private static final int TREE_STAT_MINING = 1;
    private static final int TREE_STAT_DAMAGE = 2;
    private static final int TREE_STAT_LUCK = 3;
    private static final int TREE_STAT_MOB_DROP = 4;
    private static final int TREE_STAT_SEEKER = 5;
    private static final int TREE_STAT_FORGE = 6;
    private static final int TREE_STAT_COOKING = 7;
    /**
     * Level thresholds by step, clamped to the array bounds by treeRequirementLevel: step 1 gives
     * 5, step 4 gives 23, step 7 or higher gives 50.
     */
    private static final int[] TREE_LEVEL_REQUIREMENT_STEPS = new int[] {0, 5, 10, 16, 23, 30, 40, 50};
    private static final int TREE_CENTER_NODE = 0;
    /**
     * Basic node i costs TREE_BASIC_COSTS[i % 3], so the first node of each skill group costs 1
     * and the next two cost 2 each.
     */
    private static final int[] TREE_BASIC_COSTS = new int[] {1, 2, 2};
    private static final int TREE_COMBO_COST = 3;
    private static final int TREE_STAT_GRAY_COST = 1;
    private static final int TREE_STAT_GOLD_COST = 2;
    /**
     * Stat ids in stat-constant order, used for the translation keys of stat nodes; all seven
     * ranks of one stat share a name.
     */
    private static final String[] TREE_STAT_IDS = new String[] {
            "speed",
            "mining",
            "damage",
            "luck",
            "mob_drop",
            "seeker",
            "forge",
            "cooking"
    };
    // Ids for the extra nodes, in node order: id = TREE_EXTRA_IDS[index - TREE_EXTRA_START].
    private static final String[] TREE_EXTRA_IDS = new String[] {
            "agility_light_step",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "soul_clone_second",
            "soul_clone_third",
            "soul_clone_archer",
            "soul_clone_full_damage",
            "combat_frenzy",
            "iron_endurance",
            "last_chance",
            "deep_miner",
            "hidden_deposits",
            "shaft_master",
            "berserk"
    };
    /**
     * Bonus per unlocked rank, row by stat and column by rank; treeStatBonus adds up the unlocked
     * columns. A full damage row gives 5 x 0.05 + 2 x 0.10 = 0.45, a full seeker row 5 x 0.02 + 2
     * x 0.05 = 0.20, a full cooking row 0.15 + 0.10 = 0.25.
     */
    private static final double[][] TREE_STAT_VALUES = new double[][] {
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.03, 0.03, 0.03, 0.03, 0.03, 0.05, 0.05}
    };
    /**
     * Translation ids for nodes 0-22 by index; treeSkillNameComponent files 0-17 under "basic" and
     * 18-22 under "combo", so this order must match the TREE_* index constants below.
     */
    private static final String[] TREE_NODE_IDS = new String[] {
            "combat_instinct",
            "combat_blade_rift",
            "combat_dash",
            "archery_eagle_eye",
            "archery_homing_arrow",
            "archery_hunter_mark",
            "mining_ore_sense",
            "mining_miner_strike",
            "mining_mountain_magnet",
            "woodcutting_forest_hearing",
            "woodcutting_root_cut",
            "woodcutting_forest_spirit",
            "farming_expert_farmer",
            "farming_living_soil",
            "farming_fast_harvest",
            "defense_sturdy_armor",
            "defense_guard_stance",
            "defense_reflecting_shield",
            "combat_archery_battle_whirlwind",
            "combat_woodcutting_berserker_axe",
            "combat_defense_knightly_breakthrough",
            "combat_defense_soul_clone",
            "woodcutting_farming_wild_garden"
    };
    // Skills (by ordinal) behind each combo node.
    private static final int[][] TREE_COMBO_BRANCHES = new int[][] {
            {0, 1},
            {0, 3},
            {0, 5},
            {0, 5},
            {3, 4}
    };
    /**
     * Parent lists per node, built once at class load; treePrerequisitesMet accepts a node when
     * any listed parent is unlocked or the list is empty. The index constants declared further
     * down are compile-time constants, so buildTreeNodeParents can already use them here.
     */
    private static final int[][] TREE_NODE_PARENTS = buildTreeNodeParents();
    public static final int TREE_COMBAT_INSTINCT = 0;
    private static final int TREE_COMBAT_BLADE_RIFT = 1;
    private static final int TREE_COMBAT_DASH = 2;
    public static final int TREE_ARCHERY_EAGLE_EYE = 3;
    public static final int TREE_ARCHERY_HOMING_ARROW = 4;
    public static final int TREE_ARCHERY_HUNTER_MARK = 5;
    private static final int TREE_MINING_ORE_SENSE = 6;
    private static final int TREE_MINING_MINER_STRIKE = 7;
    private static final int TREE_MINING_MOUNTAIN_MAGNET = 8;
    private static final int TREE_WOODCUTTING_FOREST_HEARING = 9;
    private static final int TREE_WOODCUTTING_ROOT_CUT = 10;
    private static final int TREE_WOODCUTTING_FOREST_SPIRIT = 11;
    private static final int TREE_FARMING_EXPERT_FARMER = 12;
    public static final int TREE_FARMING_LIVING_SOIL = 13;
    private static final int TREE_FARMING_FAST_HARVEST = 14;
    private static final int TREE_DEFENSE_STURDY_ARMOR = 15;
    public static final int TREE_DEFENSE_GUARD_STANCE = 16;
    public static final int TREE_DEFENSE_REFLECTING_SHIELD = 17;
    private static final int TREE_COMBO_BATTLE_WHIRLWIND = 18;
    public static final int TREE_COMBO_BERSERKER_AXE = 19;
    private static final int TREE_COMBO_KNIGHTLY_BREAKTHROUGH = 20;
    public static final int TREE_COMBO_SOUL_CLONE = 21;
    private static final int TREE_COMBO_WILD_GARDEN = 22;
    /**
     * Extra node indices equal TREE_EXTRA_START plus their position in TREE_EXTRA_IDS, e.g. 84 is
     * position 5, the first "agility_danger_instinct".
     */
    private static final int TREE_AGILITY_LIGHT_STEP = 79;
    private static final int TREE_AGILITY_CAT_LANDING_1 = 80;
    private static final int TREE_AGILITY_CAT_LANDING_2 = 81;
    private static final int TREE_AGILITY_CAT_LANDING_3 = 82;
    private static final int TREE_AGILITY_CAT_LANDING_4 = 83;
    private static final int TREE_AGILITY_DANGER_INSTINCT_1 = 84;
    private static final int TREE_AGILITY_DANGER_INSTINCT_2 = 85;
    private static final int TREE_AGILITY_DANGER_INSTINCT_3 = 86;
    private static final int TREE_AGILITY_DANGER_INSTINCT_4 = 87;
    private static final int TREE_AGILITY_DANGER_INSTINCT_5 = 88;
    private static final int TREE_SOUL_CLONE_SECOND = 89;
    private static final int TREE_SOUL_CLONE_THIRD = 90;
    private static final int TREE_SOUL_CLONE_ARCHER = 91;
    private static final int TREE_SOUL_CLONE_FULL_DAMAGE = 92;
    private static final int TREE_COMBAT_FRENZY = 93;
    private static final int TREE_IRON_ENDURANCE = 94;
    private static final int TREE_LAST_CHANCE = 95;
    private static final int TREE_DEEP_MINER = 96;
    private static final int TREE_HIDDEN_DEPOSITS = 97;
    private static final int TREE_SHAFT_MASTER = 98;
    private static final int TREE_BERSERK = 99;
    /**
     * Light-step state kept in the skills compound: whether the raised step height is in force and
     * the value it replaced, so applyLightStep can put that value back.
     */
    private static final String LIGHT_STEP_APPLIED_KEY = "tree_light_step_applied";
    private static final String LIGHT_STEP_PREVIOUS_KEY = "tree_light_step_previous";
    private static final float LIGHT_STEP_HEIGHT = 1.1F;
    /**
     * Danger instinct cooldowns store the game time at which they expire, unlike
     * canUseTreeCooldown, which stores the time of last use.
     */
    private static final String DANGER_WARN_COOLDOWN_KEY = "tree_danger_instinct_warn_cooldown";
    private static final String DANGER_HIT_COOLDOWN_KEY = "tree_danger_instinct_hit_cooldown";
    /**
     * Combat frenzy chain state: kills so far, game time the chain window ends, and game time the
     * cooldown ends.
     */
    private static final String COMBAT_FRENZY_KILLS_KEY = "tree_combat_frenzy_kills";
    private static final String COMBAT_FRENZY_WINDOW_KEY = "tree_combat_frenzy_window";
    private static final String COMBAT_FRENZY_COOLDOWN_KEY = "tree_combat_frenzy_cooldown";

    /**
     * Starts every node with an empty parent list, then links chains so each node's parent is the
     * previous entry of its array and the first entry's parent is the chain start. Example:
     * combatStem gives blade rift (1) parent 0, dash (2) parent 1, frenzy (93) parent 2, berserk
     * (99) parent 93 and battle whirlwind (18) parent 99, so reaching 18 needs that whole path
     * unlocked first.
     */
    private static int[][] buildTreeNodeParents() {
        int[][] parents = new int[TREE_NODE_COUNT][];
        for (int i = 0; i < parents.length; i++) {
            parents[i] = new int[0];
        }

        // Stat branches hold the seven rank nodes of one stat from the stat grid.
        final int[] combatStem = {
                TREE_COMBAT_BLADE_RIFT,
                TREE_COMBAT_DASH,
                TREE_COMBAT_FRENZY,
                TREE_BERSERK,
                TREE_COMBO_BATTLE_WHIRLWIND,
        };
        // Stat branches list the seven rank nodes of one stat, e.g. damage 37-43, so each rank
        // needs the rank before it.
        final int[] damageBranch = {37, 38, 39, 40, 41, 42, 43};
        final int[] archeryBranch = {
                TREE_ARCHERY_EAGLE_EYE,
                TREE_ARCHERY_HOMING_ARROW,
                TREE_SHAFT_MASTER,
                TREE_ARCHERY_HUNTER_MARK,
        };
        final int[] defenseStem = {
                TREE_DEFENSE_STURDY_ARMOR,
                TREE_IRON_ENDURANCE,
                TREE_DEFENSE_GUARD_STANCE,
                TREE_LAST_CHANCE,
                TREE_DEFENSE_REFLECTING_SHIELD,
                TREE_COMBO_KNIGHTLY_BREAKTHROUGH,
        };
        final int[] soulBranch = {
                TREE_COMBO_SOUL_CLONE,
                TREE_SOUL_CLONE_SECOND,
                TREE_SOUL_CLONE_THIRD,
                TREE_SOUL_CLONE_ARCHER,
                TREE_SOUL_CLONE_FULL_DAMAGE,
        };
        final int[] speedBranch = {23, 24, 25, 26, 27, 28, 29};
        final int[] agilityStem = {
                TREE_AGILITY_LIGHT_STEP,
                TREE_AGILITY_CAT_LANDING_1,
                TREE_AGILITY_CAT_LANDING_2,
                TREE_AGILITY_CAT_LANDING_3,
                TREE_AGILITY_CAT_LANDING_4,
        };
        final int[] dangerBranch = {
                TREE_AGILITY_DANGER_INSTINCT_1,
                TREE_AGILITY_DANGER_INSTINCT_2,
                TREE_AGILITY_DANGER_INSTINCT_3,
                TREE_AGILITY_DANGER_INSTINCT_4,
                TREE_AGILITY_DANGER_INSTINCT_5,
        };
        final int[] luckBranch = {44, 45, 46, 47, 48, 49, 50};
        final int[] mobDropBranch = {51, 52, 53, 54, 55, 56, 57};
        final int[] seekerBranch = {58, 59, 60, 61, 62, 63, 64};
        final int[] miningStem = {
                TREE_MINING_ORE_SENSE,
                TREE_MINING_MINER_STRIKE,
                TREE_MINING_MOUNTAIN_MAGNET,
                TREE_DEEP_MINER,
                TREE_HIDDEN_DEPOSITS,
        };
        final int[] miningBranch = {30, 31, 32, 33, 34, 35, 36};
        final int[] forgeBranch = {65, 66, 67, 68, 69, 70, 71};
        final int[] harvestBranch = {
                TREE_WOODCUTTING_FOREST_HEARING,
                TREE_WOODCUTTING_ROOT_CUT,
                TREE_COMBO_BERSERKER_AXE,
                TREE_FARMING_EXPERT_FARMER,
                TREE_FARMING_LIVING_SOIL,
                TREE_FARMING_FAST_HARVEST,
        };
        final int[] cookingBranch = {72, 73, 74, 75, 76, 77, 78};

        // Stems hang off the center node 0, and branches hang off stem nodes: damage and archery
        // off battle whirlwind, soul clone and speed off knightly breakthrough, danger instinct
        // and luck off cat landing IV, seeker off the last mob-drop rank (57), mining and forge
        // stats off hidden deposits, cooking off fast harvest. Nodes 11 and 22 are removed and
        // appear in no chain, so they keep empty lists.
        linkTreeChain(parents, TREE_CENTER_NODE, combatStem);
        linkTreeChain(parents, TREE_COMBO_BATTLE_WHIRLWIND, damageBranch);
        linkTreeChain(parents, TREE_COMBO_BATTLE_WHIRLWIND, archeryBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, defenseStem);
        linkTreeChain(parents, TREE_COMBO_KNIGHTLY_BREAKTHROUGH, soulBranch);
        linkTreeChain(parents, TREE_COMBO_KNIGHTLY_BREAKTHROUGH, speedBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, agilityStem);
        linkTreeChain(parents, TREE_AGILITY_CAT_LANDING_4, dangerBranch);
        linkTreeChain(parents, TREE_AGILITY_CAT_LANDING_4, luckBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, mobDropBranch);
        linkTreeChain(parents, 57, seekerBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, miningStem);
        linkTreeChain(parents, TREE_HIDDEN_DEPOSITS, miningBranch);
        linkTreeChain(parents, TREE_HIDDEN_DEPOSITS, forgeBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, harvestBranch);
        linkTreeChain(parents, TREE_FARMING_FAST_HARVEST, cookingBranch);
        return parents;
    }

    /**
     * Skips out-of-range or removed nodes without advancing the parent, so the next valid node
     * links to the last valid one; addTreeParent also drops repeated links.
     */
    private static void linkTreeChain(int[][] parents, int startParent, int... nodes) {
        int parent = startParent;
        for (int node : nodes) {
            if (node < 0 || node >= parents.length || isRemovedTreeNode(node)) {
                continue;
            }
            addTreeParent(parents, node, parent);
            parent = node;
        }
    }

    private static void linkTreeRing(int[][] parents, int[]... branches) {
        for (int i = 0; i < branches.length; i++) {
            int[] branch = branches[i];
            int[] nextBranch = branches[(i + 1) % branches.length];
            linkTreeBridge(parents, branch, nextBranch, 1, 1);
            linkTreeBridge(parents, branch, nextBranch, branch.length / 2, nextBranch.length / 2);
            linkTreeBridge(parents, branch, nextBranch, branch.length - 1, nextBranch.length - 1);
        }
    }

    private static void linkTreeBridge(int[][] parents, int[] fromBranch, int[] toBranch, int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= fromBranch.length || toIndex < 0 || toIndex >= toBranch.length) {
            return;
        }
        addTreeParent(parents, toBranch[toIndex], fromBranch[fromIndex]);
    }

    /**
     * Appends the parent by copying the node's list into an array one longer; out-of-range
     * indices, a removed node on either side, or a parent already listed leave the list unchanged.
     */
    private static void addTreeParent(int[][] parents, int node, int parent) {
        if (node < 0 || node >= parents.length || parent < 0 || parent >= parents.length) {
            return;
        }
        if (isRemovedTreeNode(node) || isRemovedTreeNode(parent)) {
            return;
        }
        for (int existing : parents[node]) {
            if (existing == parent) {
                return;
            }
        }
        int[] next = Arrays.copyOf(parents[node], parents[node].length + 1);
        next[next.length - 1] = parent;
        parents[node] = next;
    }

    /**
     * Shorthand that builds a translatable component from a key and its format arguments.
     */
    private static MutableComponent tc(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static Component skillNameComponent(Skill skill) {
        return tc(skill.translationKey());
    }

    /**
     * Picks the translation key by index range: 0-17 "tree.basic.<id>", 18-22 "tree.combo.<id>",
     * 23-78 "tree.stat.<stat id>", 79-99 "tree.basic.<extra id>", anything else "tree.unknown".
     * Example: node 40 has offset 17, stat 17 / 7 = 2, giving
     * "skill.skills.tree.stat.damage.name".
     */
    private static Component treeSkillNameComponent(int nodeIndex) {
        if (nodeIndex >= 0 && nodeIndex < TREE_NODE_IDS.length) {
            String type = nodeIndex < TREE_BASIC_COUNT ? "basic" : "combo";
            return tc("skill." + MODID + ".tree." + type + "." + TREE_NODE_IDS[nodeIndex] + ".name");
        }
        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - TREE_STAT_START;
            int stat = offset / TREE_STAT_RANK_COUNT;
            return tc("skill." + MODID + ".tree.stat." + TREE_STAT_IDS[stat] + ".name");
        }
        if (isExtraTreeNode(nodeIndex)) {
            String id = TREE_EXTRA_IDS[nodeIndex - TREE_EXTRA_START];
            return tc("skill." + MODID + ".tree.basic." + id + ".name");
        }
        return tc("skill." + MODID + ".tree.unknown");
    }
    
    // Particles
    private static final DustParticleOptions RIFT_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.45F, 0.08F), 1.15F);
    /**
     * White dust marks the trail drawn behind a player's projectile when it enters the level;
     * green dust is used for plant effects.
     */
    private static final DustParticleOptions WHITE_SLASH_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.0F);
    private static final DustParticleOptions GREEN_DUST =
            new DustParticleOptions(new Vector3f(0.25F, 0.95F, 0.18F), 1.0F);
    /**
     * Fixed UUIDs let setTransientModifier find and replace its own modifier on every call instead
     * of adding another; each attribute and purpose pair needs its own UUID.
     */
    private static final UUID CLASS_HEALTH_BALANCE_ID = UUID.fromString("5b846eaa-5e3f-4f50-bd30-b68c20a0c571");
    private static final UUID CLASS_ARMOR_BALANCE_ID = UUID.fromString("416139b9-f25f-45f5-9fdd-7f3d1ce4a899");
    private static final UUID CLASS_TOUGHNESS_BALANCE_ID = UUID.fromString("b97d0561-0fd2-4cc3-8e3a-6a1e6c0db9e7");
    private static final UUID CLASS_ATTACK_BALANCE_ID = UUID.fromString("ded1f3b9-97b3-42a0-b0bf-5a6aa7e1526e");
    private static final UUID TREE_SPEED_STAT_ID = UUID.fromString("1251a642-0f70-46e7-a63c-b6cb9950cc59");
    private static final UUID TREE_LUCK_STAT_ID = UUID.fromString("03024cb4-ae70-4033-9c96-87af5845c321");
    /**
     * Forge tool tags checked by the is* helpers alongside vanilla tags, item classes and names.
     */
    private static final TagKey<Item> FORGE_PICKAXES = itemTag("forge:tools/pickaxes");
    private static final TagKey<Item> FORGE_AXES = itemTag("forge:tools/axes");
    private static final TagKey<Item> FORGE_SHOVELS = itemTag("forge:tools/shovels");
    private static final TagKey<Item> FORGE_HOES = itemTag("forge:tools/hoes");
    
    /**
     * A crafted or smelted stack's bonus waiting to be reapplied; later matching goes by itemId,
     * while the stack reference only decides whether an already-satisfied stack counts as the
     * original (see applyPendingItemBonusToStack).
     */
    private static final class PendingItemBonus {
        private final ResourceLocation itemId;
        private final ItemStack stack;
        private final int forgeExtra;
        private final int foodExtra;
        /**
         * The first processing call only decrements this, so application attempts start on the
         * following tick; attemptsLeft then counts the failed ones.
         */
        private int delayTicks = 1;
        private int attemptsLeft = PENDING_ITEM_BONUS_TICKS;
        
        private PendingItemBonus(ItemStack stack, int forgeExtra, int foodExtra) {
            // Resolved once from the registry so later matching compares item ids rather than
            // stack identity.
            this.itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            this.stack = stack;
            this.forgeExtra = forgeExtra;
            this.foodExtra = foodExtra;
        }
    }
    
    public SkillsMod() {
        SkillsConfig.load();
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        LOOT_MODIFIERS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onBuildCreativeTabContents);
        // Supplies the attribute set built by PlayerCloneEntity.createAttributes for the
        // PLAYER_CLONE type.
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent event) -> event.put(PLAYER_CLONE.get(), PlayerCloneEntity.createAttributes().m_22265_()));
        SkillsNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
        validateTreeDefinition();
        LOGGER.info("Skills loaded");
    }

    // Logs a warning when the tree id tables or parent links don't match the expected node counts.
    private static void validateTreeDefinition() {
        // The literal 23 equals TREE_STAT_START, the number of basic plus combo nodes that
        // TREE_NODE_IDS has to cover.
        if (23 != TREE_NODE_IDS.length) {
            LOGGER.warn("Skills tree mismatch: {} basic/combo ids for {} expected nodes",
                    Integer.valueOf(TREE_NODE_IDS.length), Integer.valueOf(23));
        }
        if (TREE_EXTRA_NODE_COUNT != TREE_EXTRA_IDS.length) {
            LOGGER.warn("Skills tree mismatch: {} extra ids for {} expected nodes",
                    Integer.valueOf(TREE_EXTRA_IDS.length), Integer.valueOf(TREE_EXTRA_NODE_COUNT));
        }
        if (TREE_NODE_PARENTS.length != TREE_NODE_COUNT) {
            LOGGER.warn("Skills tree mismatch: {} parent entries for {} nodes",
                    Integer.valueOf(TREE_NODE_PARENTS.length), Integer.valueOf(TREE_NODE_COUNT));
        }
        // Checks each stored parent against the range 0 to TREE_NODE_COUNT - 1 and logs any
        // outside it; loading continues either way.
        for (int node = 0; node < TREE_NODE_PARENTS.length; node++) {
            for (int parent : TREE_NODE_PARENTS[node]) {
                if (parent < 0 || parent >= TREE_NODE_COUNT) {
                    LOGGER.warn("Skills tree node {} has invalid parent {}", Integer.valueOf(node),
                            Integer.valueOf(parent));
                }
            }
        }
    }

    /**
     * Registers "<id>_skill_bottle" as a SkillBottleItem bound to this skill, with Rarity.UNCOMMON
     * in its properties.
     */
    private static RegistryObject<Item> registerSkillBottle(Skill skill) {
        return ITEMS.register(skill.id + "_skill_bottle",
                () -> new SkillBottleItem(skill, new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    }

    /**
     * Adds all six bottles to the two creative tabs compared here and to no other tab.
     */
    private void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_ || event.getTabKey() == CreativeModeTabs.f_256968_) {
            for (RegistryObject<Item> bottle : SKILL_BOTTLES) {
                event.m_246326_(bottle.get());
            }
        }
    }

    /**
     * Registers the full tree under both "skils" and "skills", then a second "skills" tree;
     * Brigadier merges literals of the same name, so "skills" also gains the bare summary and a
     * "reset" that acts on the caller next to "reset <player>".
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        registerSkillCommand(dispatcher, "skils");
        registerSkillCommand(dispatcher, "skills");

        dispatcher.register(Commands.m_82127_("skills")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    sendSkillSummary(player);
                    return 1;
                })
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            // Removes the whole skills compound, so levels, XP, points, unlocks
                            // and every stored timestamp go; initSkills rebuilds zeros and
                            // syncToClient sends them.
                            player.getPersistentData().m_128473_(DATA_KEY);
                            initSkills(player);
                            syncToClient(player);
                            player.m_213846_(tc("message.skills.reset.self").m_130940_(ChatFormatting.YELLOW));
                            return 1;
                        })));
    }

    /**
     * Builds get (self, or another player behind the m_6761_(2) check), set, addxp, reset and
     * reload under the given root. The skill argument offers skillIds as suggestions and is
     * resolved by skillFromArgument, which reports unknown ids and makes the command return 0.
     */
    private static void registerSkillCommand(CommandDispatcher<CommandSourceStack> dispatcher, String root) {
        dispatcher.register(Commands.m_82127_(root)
                .executes(context -> {
                    sendSkillSummary(context.getSource().m_81375_());
                    return 1;
                })
                .then(Commands.m_82127_("get")
                        .executes(context -> {
                            sendSkillSummary(context.getSource().m_81375_());
                            return 1;
                        })
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> {
                                    sendSkillSummary(EntityArgument.m_91474_(context, "player"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("skill", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(skillIds(), builder))
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    Skill skill = skillFromArgument(context.getSource(), StringArgumentType.getString(context, "skill"));
                                                    if (skill == null) {
                                                        return 0;
                                                    }
                                                    // setSkillLevel clamps to 0..maxLevel and zeroes XP;
                                                    // points for a raised level arrive through
                                                    // initSkills during the sync it triggers.
                                                    setSkillLevel(target, skill, IntegerArgumentType.getInteger(context, "level"));
                                                    context.getSource().m_288197_(() -> tc("message.skills.command.set", skillNameComponent(skill), target.m_36316_().getName()), true);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("addxp")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("skill", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(skillIds(), builder))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    Skill skill = skillFromArgument(context.getSource(), StringArgumentType.getString(context, "skill"));
                                                    if (skill == null) {
                                                        return 0;
                                                    }
                                                    // Uses the addXp overload without a cooldown, so
                                                    // level-ups, points and chat messages follow as in
                                                    // normal play.
                                                    addXp(target, skill, IntegerArgumentType.getInteger(context, "amount"));
                                                    context.getSource().m_288197_(() -> tc("message.skills.command.add_xp", target.m_36316_().getName(), skillNameComponent(skill)), true);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> {
                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                    resetSkills(target);
                                    context.getSource().m_288197_(() -> tc("message.skills.reset.target", target.m_36316_().getName()), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            // Reloads SkillsConfig in place; stored levels are clamped to a
                            // changed maxLevel the next time initSkills runs for each player.
                            SkillsConfig.load();
                            context.getSource().m_288197_(() -> tc("message.skills.config_reloaded"), true);
                            return 1;
                        })));
    }

    /**
     * initSkills fills missing keys and reconciles points before the first sync, so the client
     * starts from normalized data.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            initSkills(player);
            syncToClient(player);
        }
    }

    /**
     * Carries the skills compound from the original entity to the new one when it is present as a
     * compound, then syncs the new server player.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData();
        if (oldData.m_128425_(DATA_KEY, 10)) {
            event.getEntity().getPersistentData().m_128365_(DATA_KEY, oldData.m_128469_(DATA_KEY).m_6426_());
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            syncToClient(player);
        }
    }

    /**
     * Only kills credited to a server player, of a non-player, give combat XP: combatKillBaseXp
     * plus round(m_21233_ x combatKillHealthMultiplier), plus combatBossBonusXp when m_6072_ is
     * false, capped at combatKillMaxXp. Example with base 2, multiplier 0.5 and cap 50: a target
     * whose m_21233_ is 20 gives 2 + 10 = 12. The frenzy kill is counted even when the XP cooldown
     * blocks the XP.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (target instanceof Player) {
            return;
        }

        int xp = SkillsConfig.combatKillBaseXp + Math.round(target.m_21233_() * (float) SkillsConfig.combatKillHealthMultiplier);
        if (!target.m_6072_()) {
            xp += SkillsConfig.combatBossBonusXp;
        }

        addXp(player, Skill.COMBAT, Math.min(xp, SkillsConfig.combatKillMaxXp), "combat_kill", SkillsConfig.combatKillCooldownTicks);
        applyCombatFrenzyKill(player);
    }

    /**
     * Runs at LOWEST priority so the drop list already holds what earlier handlers added. One roll
     * against the mob-drop stat decides for all drops at once: on success every non-empty drop
     * gets a copy as a separate ItemEntity. Example: a stat of 0.25 with a roll of 0.1 doubles
     * every drop; a roll of 0.3 adds nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getEntity() instanceof Player) {
            return;
        }

        double chance = treeStatBonus(player, TREE_STAT_MOB_DROP);
        if (chance <= 0.0 || player.m_217043_().m_188500_() >= chance) {
            return;
        }

        // Reads from a snapshot and adds the copies only after the loop, so the event's drop
        // collection is never modified while being iterated.
        List<ItemEntity> originalDrops = new ArrayList<>(event.getDrops());
        List<ItemEntity> extraDrops = new ArrayList<>();
        for (ItemEntity drop : originalDrops) {
            ItemStack stack = drop.m_32055_();
            if (stack.m_41619_()) {
                continue;
            }

            ItemStack doubledStack = stack.m_41777_();
            ItemEntity copy = new ItemEntity(player.m_284548_(), drop.m_20185_(), drop.m_20186_(), drop.m_20189_(), doubledStack);
            copy.m_20256_(drop.m_20184_());
            extraDrops.add(copy);
        }
        event.getDrops().addAll(extraDrops);
    }

    /**
     * Rolls the forge bonus and computes the cooking bonus once, applies both to the crafted stack
     * with a chat note, and queues the same values so they are reapplied to a matching stack over
     * the next ticks. f_36096_.m_38946_() runs only when the direct application changed something.
     */
    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack crafted = event.getCrafting();
        int forgeExtra = rollForgeCraftingBonus(player, crafted);
        int foodExtra = calculateCookingFoodBonus(player, crafted);
        boolean changed = applyItemBonuses(player, crafted, forgeExtra, foodExtra, true);
        giveShaftMasterArrowBonus(player, crafted);
        enqueuePendingItemBonus(player, crafted, forgeExtra, foodExtra);

        if (changed) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Smelting only gives the cooking bonus; the forge value is fixed at 0.
     */
    @SubscribeEvent
    public void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack smelted = event.getSmelting();
        int foodExtra = calculateCookingFoodBonus(player, smelted);
        boolean changed = applyItemBonuses(player, smelted, 0, foodExtra, true);
        enqueuePendingItemBonus(player, smelted, 0, foodExtra);
        if (changed) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Grants any extra nutrition stored on the stack when use of the item finishes; see
     * applyFinishedFoodBonus.
     */
    @SubscribeEvent
    public void onFoodFinished(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        applyFinishedFoodBonus(player, event.getItem());
    }

    /**
     * Order matters. Damage from a soul clone to its owner or to a clone with the same owner is
     * zeroed and canceled before anything else. A player hitting a non-player gets tree
     * multipliers first, then SkillManager modifiers, then SkillManager.commandCloneAttack. For a
     * player victim, clones are pointed at a hostile attacker, then defense reductions,
     * SkillManager incoming modifiers and passives change the amount, and defense XP is computed
     * from what is left.
     */
    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (isSoulCloneFriendlyDamage(target, event.getSource())) {
            event.setAmount(0.0F);
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
            return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && !(target instanceof Player)) {
            applyAttackTreeEffects(event, attacker, target);
            SkillManager.applyAttackDamageModifiers(event, attacker, target);
            SkillManager.commandCloneAttack(attacker, target);
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().m_7639_() instanceof LivingEntity livingAttacker
                    && isHostileCloneTarget(livingAttacker)) {
                SkillManager.commandCloneAttack(player, livingAttacker);
            }
            // Hits already reduced to 0 or less give no XP and skip the defense effects, though
            // the clone response above has still run.
            if (event.getAmount() <= 0.0F) {
                return;
            }

            applyDefenseTreeEffects(event, player);
            SkillManager.applyIncomingDamageModifiers(event, player);
            applyIncomingPassiveTreeEffects(event, player);

            // Math.max(1, ...) makes every damaging hit worth at least base + 1 before the cap.
            // Example with base 1 and multiplier 0.5: 6 damage left after reductions gives 1 + 3 =
            // 4, limited by defenseDamageMaxXp.
            int xp = SkillsConfig.defenseDamageBaseXp + Math.max(1, Math.round(event.getAmount() * (float) SkillsConfig.defenseDamageMultiplier));
            addXp(player, Skill.DEFENSE, Math.min(xp, SkillsConfig.defenseDamageMaxXp), "defense_damage", SkillsConfig.defenseDamageCooldownTicks);
        }
    }

    /**
     * True only when a clone is behind the damage and the target is its owner or another clone
     * with the same owner; other players and mobs take the damage normally.
     */
    private static boolean isSoulCloneFriendlyDamage(LivingEntity target, DamageSource source) {
        PlayerCloneEntity clone = cloneFromDamageSource(source);
        if (clone == null) {
            return false;
        }
        if (target instanceof Player player && clone.isOwnedBy(player)) {
            return true;
        }
        return target instanceof PlayerCloneEntity targetClone && clone.sharesOwnerWith(targetClone);
    }

    /**
     * Looks for the clone as the causing entity first, then as the direct entity, then as the
     * owner of a direct projectile, so projectiles fired by a clone count as the clone's damage.
     */
    private static PlayerCloneEntity cloneFromDamageSource(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker instanceof PlayerCloneEntity attackerClone) {
            return attackerClone;
        }

        Entity direct = source.m_7640_();
        if (direct instanceof PlayerCloneEntity directClone) {
            return directClone;
        }
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof PlayerCloneEntity ownerClone) {
            return ownerClone;
        }
        return null;
    }

    /**
     * Uses the number of unlocked cat landing ranks: 1 multiplies the damage multiplier by 0.8, 2
     * or more by 0.65 instead (not both). Rank 3+ adds a 60-tick MobEffects.f_19596_ effect on
     * falls of 3 or more, rank 4 adds the shockwave on falls of 7.5 or more.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int level = agilityCatLandingLevel(player);
        if (level <= 0) {
            return;
        }

        if (level >= 2) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.65F);
        } else {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.8F);
        }
        if (level >= 3 && event.getDistance() >= 3.0F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, true));
        }
        if (level >= 4 && event.getDistance() >= 7.5F) {
            catLandingShockwave(player, event.getDistance());
        }
    }

    /**
     * A shield whose defense requirement is unmet cancels the block outright and warns. Otherwise
     * SkillManager.allowShieldBlockEvent can stop further handling, and only blocks passing both
     * give shieldBlockXp under the "shield_block" cooldown.
     */
    @SubscribeEvent
    public void onShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack shield = player.m_21211_();
        Optional<Requirement> requirement = defenseItemRequirement(shield);
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "shield_block", requirement.get());
            return;
        }

        if (!SkillManager.allowShieldBlockEvent(event, player)) {
            return;
        }

        SkillManager.handleShieldBlock(event, player);
        addXp(player, Skill.DEFENSE, SkillsConfig.shieldBlockXp, "shield_block", SkillsConfig.shieldBlockCooldownTicks);
    }

    /**
     * Cancels the totem when its defense requirement is unmet, so it gives no effect for that
     * player.
     */
    @SubscribeEvent
    public void onUseTotem(LivingUseTotemEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Optional<Requirement> requirement = defenseItemRequirement(event.getTotem());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "totem", requirement.get());
        }
    }

    /**
     * Archery XP for a server player's projectile hitting a living non-player: archeryHitBaseXp,
     * plus archeryArrowBonusXp for an AbstractArrow, plus round(m_21233_ / archeryHealthDivisor)
     * capped at archeryHealthMaxBonusXp. Example with base 2, arrow bonus 1, divisor 10 and cap 5:
     * an arrow into a target whose m_21233_ is 20 gives 2 + 1 + 2 = 5. Impact effects run even
     * when the XP cooldown blocks the XP.
     */
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (!(projectile.m_19749_() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hitResult)
                || !(hitResult.m_82443_() instanceof LivingEntity target)
                || target instanceof Player) {
            return;
        }

        int xp = SkillsConfig.archeryHitBaseXp;
        if (projectile instanceof AbstractArrow) {
            xp += SkillsConfig.archeryArrowBonusXp;
        }
        xp += Math.min(SkillsConfig.archeryHealthMaxBonusXp, Math.round(target.m_21233_() / (float) SkillsConfig.archeryHealthDivisor));
        addXp(player, Skill.ARCHERY, xp, "archery_hit", SkillsConfig.archeryHitCooldownTicks);
        applyArcheryImpactTreeEffects(projectile, player, target);
        SkillManager.handleProjectileImpact(projectile, player, target);
    }

    /**
     * Runs only on the side where f_46443_ is false. Each projectile owned by a server player is
     * handed to SkillManager.prepareProjectile and gets five dust points spaced 0.45 apart
     * opposite its motion; when motion.m_82556_() is 0.0001 or less the step is the zero vector
     * and all five points coincide.
     */
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }

        if (projectile.m_19749_() instanceof ServerPlayer player) {
            SkillManager.prepareProjectile(projectile, player);
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                // Short dust trail behind the projectile, opposite to its motion
                Vec3 motion = projectile.m_20184_();
                Vec3 back = motion.m_82556_() > 0.0001 ? motion.m_82541_().m_82490_(-0.45) : Vec3.f_82478_;
                for (int i = 0; i < 5; i++) {
                    Vec3 point = projectile.m_20182_().m_82549_(back.m_82490_(i));
                    spawnParticles(serverLevel, WHITE_SLASH_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
                }
            }
        }
    }

    /**
     * When a server player puts a non-empty stack into an armor slot without the defense level,
     * the slot is emptied and the copy goes to the inventory, or is dropped when it does not fit.
     * onPlayerTick repeats the same check every 20 ticks of f_19797_.
     */
    @SubscribeEvent
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isArmorSlot(event.getSlot()) || event.getTo().m_41619_()) {
            return;
        }

        Optional<Requirement> requirement = armorRequirement(event.getTo());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            ItemStack blocked = event.getTo().m_41777_();
            player.m_8061_(event.getSlot(), ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(blocked)) {
                player.m_36176_(blocked, false);
            }
            warn(player, "armor_" + event.getSlot().m_20751_(), requirement.get());
        }
    }

    /**
     * A skill and the minimum level it needs; hasLevel passes when the player's level is at least
     * level, so level 0 always passes.
     */
    private record Requirement(Skill skill, int level) {
    }

    /**
     * Light step is applied at both phases and on either side; everything else runs only at END
     * for server players. Tree tick effects and pending bonuses run on every such call, while
     * class balance and the armor recheck run only when f_19797_ is a multiple of 20.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            applyLightStep(event.player);
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        applyLightStep(event.player);
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        SkillManager.tickPlayer(player);
        applyTreeTickEffects(player);
        processPendingItemBonuses(player);
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        applyClassBalance(player);

        // Repeats the equip-time check on all four armor slots, so gear whose requirement is no
        // longer met after a reset, a set command or a config reload comes off.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = player.m_6844_(slot);
            Optional<Requirement> requirement = armorRequirement(stack);
            if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
                ItemStack blocked = stack.m_41777_();
                player.m_8061_(slot, ItemStack.f_41583_);
                if (!player.m_150109_().m_36054_(blocked)) {
                    player.m_36176_(blocked, false);
                }
                warn(player, "armor_tick_" + slot.m_20751_(), requirement.get());
            }
        }
    }

    /**
     * Advances homing projectiles once per server level per tick, at the END phase.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_ || !(event.level instanceof ServerLevel level)) {
            return;
        }
        SkillManager.tickHomingProjectiles(level);
    }

    /**
     * A break with a held item whose block-use requirement is unmet is canceled. Otherwise
     * SkillManager and hidden deposits see every break, and XP goes to the first matching category
     * in this order: the log tag, crops passing crop.m_52307_(state), ores, then the two other
     * block tags at miningBlockXp; a block in several tags is counted once.
     */
    @SubscribeEvent
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = event.getState();
        ItemStack held = player.m_21205_();
        Optional<Requirement> requirement = requirementForBlockUse(held, state);
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "block_" + requirement.get().skill.id, requirement.get());
            return;
        }
        SkillManager.handleBlockBreak(player, event.getPos(), state);
        tryHiddenDeposits(player, event.getPos(), state);
        if (state.m_204336_(BlockTags.f_13106_)) {
            applyWoodcuttingBreakTreeEffects(player, event.getPos(), state);
            addXp(player, Skill.WOODCUTTING, SkillsConfig.woodcuttingLogXp, "woodcutting", SkillsConfig.woodcuttingCooldownTicks);
        } else if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
            applyFarmingHarvestTreeEffects(player, event.getPos(), state);
            addXp(player, Skill.FARMING, SkillsConfig.farmingHarvestXp, "farming", SkillsConfig.farmingCooldownTicks);
        } else if (state.m_204336_(Tags.Blocks.ORES)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, true);
            addXp(player, Skill.MINING, SkillsConfig.miningOreXp, "mining", SkillsConfig.miningCooldownTicks);
        } else if (state.m_204336_(BlockTags.f_144282_)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, false);
            addXp(player, Skill.MINING, SkillsConfig.miningBlockXp, "mining", SkillsConfig.miningCooldownTicks);
        } else if (state.m_204336_(BlockTags.f_144283_)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, false);
            addXp(player, Skill.MINING, SkillsConfig.miningBlockXp, "mining", SkillsConfig.miningCooldownTicks);
        }
    }

    /**
     * Crop or sapling blocks, or any block whose id contains "seed", give farmingPlaceXp; this
     * shares farmingCooldownTicks but uses its own "farming_place" key, separate from harvests.
     */
    @SubscribeEvent
    public void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Block block = event.getPlacedBlock().m_60734_();
        if (block instanceof CropBlock || block instanceof SaplingBlock || idOf(block).contains("seed")) {
            addXp(player, Skill.FARMING, SkillsConfig.farmingPlaceXp, "farming_place", SkillsConfig.farmingCooldownTicks);
        }
    }

    /**
     * Cancels a left click on a block when the held stack's block-use requirement is unmet.
     */
    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = requirementForBlockUse(event.getItemStack(), player.m_9236_().m_8055_(event.getPos()));
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "left_" + requirement.get().skill.id, requirement.get());
        }
    }

    /**
     * Only some requirements stop a right click on a block: any farming one, woodcutting ones for
     * shears or for axe-like tools aimed at a log, and mining ones for flint and steel. After that
     * the seeker roll runs on the clicked block, and when player.m_6144_() holds on a crop or the
     * one block compared, the fast-harvest context skill can consume the click.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        Optional<Requirement> requirement = primaryRequirement(stack);
        boolean shouldBlock = requirement.isPresent() && (
                requirement.get().skill == Skill.FARMING
                        || requirement.get().skill == Skill.WOODCUTTING && (isShears(stack)
                        || ((isAxe(stack) || looksLikeAxeTool(stack) || looksLikeWoodcuttingTool(stack))
                        && player.m_9236_().m_8055_(event.getPos()).m_204336_(BlockTags.f_13106_)))
                        || requirement.get().skill == Skill.MINING && isFlintAndSteel(stack)
        );
        if (shouldBlock && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "right_" + requirement.get().skill.id, requirement.get());
            return;
        }
        tryAddSeekerBottle(player, event.getPos());
        BlockState clickedState = player.m_9236_().m_8055_(event.getPos());
        if (player.m_6144_() && ((clickedState.m_60734_() instanceof CropBlock) || clickedState.m_60713_(Blocks.f_50093_))) {
            if (SkillManager.useContextSkill(player, "farming_fast_harvest", SkillManager.ActivationAction.RIGHT_CLICK_ITEM)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Any unmet primary requirement cancels item use. When player.m_6144_() holds, only the first
     * branch whose item test and unlock both pass runs: pickaxe with mountain magnet, else ranged
     * weapon with battle whirlwind, else melee weapon with blade rift. A successful skill cancels
     * the vanilla use with SUCCESS as the result.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = primaryRequirement(event.getItemStack());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "item_" + requirement.get().skill.id, requirement.get());
            return;
        }
        ItemStack stack = event.getItemStack();
        boolean used = false;
        if (player.m_6144_()) {
            if (isPickaxe(stack) && isTreeSkillUnlocked(player, TREE_MINING_MOUNTAIN_MAGNET)) {
                used = SkillManager.useContextSkill(player, "mining_mountain_magnet", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            } else if (isRangedWeapon(stack) && isTreeSkillUnlocked(player, TREE_COMBO_BATTLE_WHIRLWIND)) {
                used = SkillManager.useContextSkill(player, "combo_battle_whirlwind", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            } else if (isMeleeWeapon(stack) && isTreeSkillUnlocked(player, TREE_COMBAT_BLADE_RIFT)) {
                used = SkillManager.useContextSkill(player, "combat_blade_rift", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            }
        }
        if (used) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Checks the ammo picked for the bow; an unmet archery requirement replaces the action with
     * InteractionResultHolder.m_19100_ on the bow and warns.
     */
    @SubscribeEvent
    public void onArrowNock(ArrowNockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack ammo = player.m_6298_(event.getBow());
        Optional<Requirement> requirement = projectileAmmoRequirement(ammo);
        if (requirement.isEmpty() || hasLevel(player, requirement.get())) {
            return;
        }
        event.setAction(InteractionResultHolder.m_19100_(event.getBow()));
        warn(player, "ammo_" + requirement.get().skill.id, requirement.get());
    }

    /**
     * An unmet combat requirement on the main-hand item cancels the attack; otherwise SkillManager
     * may handle the melee attack itself, which also cancels the event.
     */
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = combatRequirement(player.m_21205_());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "attack_" + requirement.get().skill.id, requirement.get());
            return;
        }
        if (SkillManager.handleMeleeContextAttack(player, event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Multipliers stack by multiplication and the result replaces the new speed. Example: a
     * pickaxe with mining stat 0.20 on an ore with miner strike gives 1.2 x 1.18 = 1.416 times the
     * speed. The log multiplier takes one value: 1.35 with berserker axe, else forest hearing from
     * config (default 1.45), else 1.20 with root cut alone. Tree state is read through
     * hasTreeSkill, so both sides compute the same speed.
     */
    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        BlockState state = event.getState();
        float speed = event.getNewSpeed();
        double miningBonus = treeStatBonus(player, TREE_STAT_MINING);
        if (miningBonus > 0.0 && isPickaxe(stack)) {
            speed *= (float) (1.0 + miningBonus);
        }
        if ((state.m_204336_(Tags.Blocks.ORES) || state.m_204336_(BlockTags.f_144282_) || state.m_204336_(BlockTags.f_144283_)) && hasTreeSkill(player, TREE_MINING_MINER_STRIKE)) {
            speed *= 1.18F;
        }
        if (hasTreeSkill(player, TREE_DEEP_MINER) && isPickaxe(stack) && state.m_204336_(BlockTags.f_144282_)) {
            Optional<BlockPos> pos = event.getPosition();
            // Uses the event's block position when present, otherwise the player's own block
            // position, to pick the depth multiplier.
            int y = pos.isPresent() ? pos.get().m_123342_() : player.m_20183_().m_123342_();
            speed *= deepMinerSpeedMultiplier(y);
        }
        if (state.m_204336_(BlockTags.f_13106_) && isAxe(stack) && (hasTreeSkill(player, TREE_WOODCUTTING_ROOT_CUT) || hasTreeSkill(player, TREE_WOODCUTTING_FOREST_HEARING) || hasTreeSkill(player, TREE_COMBO_BERSERKER_AXE))) {
            speed *= hasTreeSkill(player, TREE_COMBO_BERSERKER_AXE) ? 1.35F : (hasTreeSkill(player, TREE_WOODCUTTING_FOREST_HEARING)
                    ? (float) SkillsConfig.skillDouble("woodcutting_forest_hearing_speed_multiplier", 1.45)
                    : 1.20F);
        }
        if (state.m_60734_() instanceof CropBlock && hasTreeSkill(player, TREE_FARMING_FAST_HARVEST)) {
            speed *= 1.20F;
        }
        event.setNewSpeed(speed);
    }

    /**
     * Runs at LOWEST priority, so lines go into a tooltip already built by other handlers.
     * Requirement lines always appear; the current level and available/unavailable lines only when
     * a player is known, since current stays -1 otherwise. On the side where f_46443_ is true the
     * level comes from ClientSkills, otherwise from stored data.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> insertedLines = new ArrayList<>(bonusTooltipLines(stack));
        List<Requirement> requirements = displayRequirements(stack);
        if (requirements.isEmpty() && insertedLines.isEmpty()) {
            return;
        }

        for (Requirement requirement : requirements) {
            int current = -1;
            if (event.getEntity() != null) {
                current = event.getEntity().m_9236_().f_46443_
                        ? ClientSkills.getLevel(requirement.skill.ordinal())
                        : getLevel(event.getEntity(), requirement.skill);
            }
            boolean available = current >= requirement.level;
            insertedLines.add(tc("tooltip.skills.requires", skillNameComponent(requirement.skill), requirement.level)
                    .m_130940_(ChatFormatting.GRAY));
            if (current >= 0) {
                insertedLines.add(tc("tooltip.skills.current_level", current)
                        .m_130940_(available ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
                insertedLines.add((available ? tc("tooltip.skills.status.available") : tc("tooltip.skills.status.unavailable"))
                        .m_130940_(available ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
            }
        }
        // Inserts after the second line, or at the end for tooltips of one line or none (see
        // requirementTooltipIndex).
        event.getToolTip().addAll(requirementTooltipIndex(event.getToolTip()), insertedLines);
    }

    /**
     * Shows the stored extra nutrition when FOOD_EXTRA_NUTRITION_KEY passes its type check and
     * holds a positive value; stacks without a tag give no lines.
     */
    private static List<Component> bonusTooltipLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return lines;
        }
        if (tag.m_128425_(FOOD_EXTRA_NUTRITION_KEY, 3)) {
            int extraNutrition = tag.m_128451_(FOOD_EXTRA_NUTRITION_KEY);
            if (extraNutrition > 0) {
                lines.add(tc("tooltip.skills.food_bonus", extraNutrition).m_130940_(ChatFormatting.GREEN));
            }
        }
        return lines;
    }

    /**
     * Sends the title, the unspent tree points and one line per skill with level, XP and the XP
     * needed for the next level, then syncs.
     */
    private static void sendSkillSummary(ServerPlayer player) {
        initSkills(player);
        player.m_213846_(tc("screen.skills.title").m_130940_(ChatFormatting.GOLD));
        player.m_213846_(tc("message.skills.tree_points", skillsTag(player).m_128451_(SKILL_POINTS_KEY)).m_130940_(ChatFormatting.GOLD));
        for (Skill skill : Skill.values()) {
            int level = getLevel(player, skill);
            int xp = getXp(player, skill);
            int next = xpToNext(level);
            player.m_213846_(tc("message.skills.summary.line", skillNameComponent(skill), level, xp, next)
                    .m_130940_(ChatFormatting.GRAY));
        }
        syncToClient(player);
    }

    private static List<String> skillIds() {
        List<String> ids = new ArrayList<>();
        for (Skill skill : Skill.values()) {
            ids.add(skill.id);
        }
        return ids;
    }

    /**
     * Sends a failure message and returns null for an unknown id; callers then return 0 from the
     * command.
     */
    private static Skill skillFromArgument(CommandSourceStack source, String id) {
        Optional<Skill> skill = skillById(id);
        if (skill.isEmpty()) {
            source.m_81352_(tc("message.skills.unknown_skill", id));
            return null;
        }
        return skill.get();
    }

    /**
     * Lower-cases the input with Locale.ROOT before comparing, since all ids are lower case.
     */
    private static Optional<Skill> skillById(String id) {
        String normalized = id.toLowerCase(Locale.ROOT);
        for (Skill skill : Skill.values()) {
            if (skill.id.equals(normalized)) {
                return Optional.of(skill);
            }
        }
        return Optional.empty();
    }

    /**
     * Same as the self reset but for any player: the whole compound goes, including unlocks,
     * points and timestamps.
     */
    private static void resetSkills(ServerPlayer player) {
        player.getPersistentData().m_128473_(DATA_KEY);
        initSkills(player);
        syncToClient(player);
    }

    /**
     * Clamps the level to 0..maxLevel and zeroes XP without touching points; the sync calls
     * initSkills, which grants points only when the level sum exceeds the earned count, so
     * lowering a level never takes points back.
     */
    private static void setSkillLevel(ServerPlayer player, Skill skill, int level) {
        initSkills(player);
        CompoundTag tag = skillsTag(player);
        int clampedLevel = Math.max(0, Math.min(maxLevel(), level));
        tag.m_128405_(skill.levelKey(), clampedLevel);
        tag.m_128405_(skill.xpKey(), 0);
        syncToClient(player);
    }

    /**
     * Adds the amount, then spends XP on level-ups while below maxLevel, using xpToNext of the
     * current level each round. Example with a flat cost of 100: level 2 with 30 XP plus 250 ends
     * at level 4 with 80 left and grants 2 points. At maxLevel the loop stops and the sync's
     * initSkills clamps XP below the cost. Zero or negative amounts do nothing.
     */
    private static void addXp(ServerPlayer player, Skill skill, int amount) {
        if (amount <= 0) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        int level = tag.m_128451_(skill.levelKey());
        int xp = tag.m_128451_(skill.xpKey()) + amount;
        int levelsGained = 0;
        while (level < maxLevel() && xp >= xpToNext(level)) {
            xp -= xpToNext(level);
            level++;
            levelsGained++;
        }
        tag.m_128405_(skill.levelKey(), level);
        tag.m_128405_(skill.xpKey(), Math.max(0, xp));
        if (levelsGained > 0) {
            grantSkillPoints(tag, levelsGained);
        }
        syncToClient(player);
        if (levelsGained > 0) {
            player.m_213846_(tc("message.skills.level_up", skillNameComponent(skill), level)
                    .m_130940_(ChatFormatting.GREEN));
            player.m_5661_(tc("message.skills.points_gained", levelsGained).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Cooldown-gated overload used by gameplay events; a blocked call neither adds XP nor
     * refreshes the timestamp.
     */
    private static void addXp(ServerPlayer player, Skill skill, int amount, String cooldownKey, int cooldownTicks) {
        if (!canGainXp(player, cooldownKey, cooldownTicks)) {
            return;
        }
        addXp(player, skill, amount);
    }

    /**
     * Stores the game time of the last accepted gain under "last_xp_<key>" and rejects gains until
     * cooldownTicks have passed. Example: a gain at 1000 with 40 ticks blocks calls through 1039
     * and accepts one at 1040. Sources sharing a key, such as ores and stone both using "mining",
     * share one cooldown. A zero cooldown or an empty key always passes.
     */
    private static boolean canGainXp(ServerPlayer player, String cooldownKey, int cooldownTicks) {
        if (cooldownTicks <= 0 || cooldownKey == null || cooldownKey.isEmpty()) {
            return true;
        }
        CompoundTag tag = skillsTag(player);
        String key = "last_xp_" + cooldownKey;
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(key) + cooldownTicks > now) {
            return false;
        }
        tag.m_128356_(key, now);
        return true;
    }

    /**
     * Refuses at maxLevel; otherwise adds SkillsConfig.skillBottleLevels levels capped at
     * maxLevel, keeps XP but clamps it below the new level's cost, and grants one point per level
     * actually gained. Example: max 100, level 98, bottle value 5 gives level 100 and 2 points.
     */
    private static boolean addLevelBottleLevel(ServerPlayer player, Skill skill) {
        initSkills(player);
        CompoundTag tag = skillsTag(player);
        int level = tag.m_128451_(skill.levelKey());
        if (level >= maxLevel()) {
            player.m_5661_(tc("message.skills.bottle.max_level", skillNameComponent(skill)).m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }
        int newLevel = Math.min(maxLevel(), level + SkillsConfig.skillBottleLevels);
        int xp = tag.m_128451_(skill.xpKey());
        int next = xpToNext(newLevel);
        tag.m_128405_(skill.levelKey(), newLevel);
        tag.m_128405_(skill.xpKey(), next <= 0 ? 0 : Math.min(xp, Math.max(0, next - 1)));
        grantSkillPoints(tag, Math.max(0, newLevel - level));
        syncToClient(player);
        player.m_213846_(tc("message.skills.bottle.level_up", skillNameComponent(skill), newLevel)
                .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    private static int xpToNext(int level) {
        return SkillsConfig.xpToNext(level);
    }

    /**
     * Never below 1, so every level clamp has a valid upper bound.
     */
    private static int maxLevel() {
        return Math.max(1, SkillsConfig.maxLevel <= 0 ? DEFAULT_MAX_LEVEL : SkillsConfig.maxLevel);
    }

    /**
     * Normalizes the compound in place: level or XP entries failing the type check become 0, each
     * level is clamped to 0..maxLevel and each XP to 0..xpToNext - 1 (0 when the cost is not
     * positive), and both unlock masks are ensured. Points are then reconciled against the level
     * sum and capped by what the tree can still absorb. Most reads call this first, so it has to
     * give the same result when repeated.
     */
    private static void initSkills(Player player) {
        CompoundTag tag = skillsTag(player);
        int totalLevels = 0;
        for (Skill skill : Skill.values()) {
            if (!tag.m_128425_(skill.levelKey(), 3)) {
                tag.m_128405_(skill.levelKey(), 0);
            }
            if (!tag.m_128425_(skill.xpKey(), 3)) {
                tag.m_128405_(skill.xpKey(), 0);
            }
            int level = Math.max(0, Math.min(maxLevel(), tag.m_128451_(skill.levelKey())));
            int next = xpToNext(level);
            tag.m_128405_(skill.levelKey(), level);
            tag.m_128405_(skill.xpKey(), next <= 0 ? 0 : Math.max(0, Math.min(tag.m_128451_(skill.xpKey()), next - 1)));
            totalLevels += level;
        }
        ensureTreeUnlockMasks(tag);
        if (!tag.m_128425_(SKILL_POINTS_EARNED_KEY, 3)) {
            // First run: earned becomes the level sum and the balance is that sum minus points
            // already spent on unlocks. Example: level sum 12 and unlocks costing 5 store earned
            // 12 and a balance of 7. Later runs only add the rise in the sum.
            int spent = spentTreeSkillPoints(tag);
            tag.m_128405_(SKILL_POINTS_EARNED_KEY, totalLevels);
            tag.m_128405_(SKILL_POINTS_KEY, Math.max(0, totalLevels - spent));
        } else {
            int earned = Math.max(0, tag.m_128451_(SKILL_POINTS_EARNED_KEY));
            if (totalLevels > earned) {
                int gained = totalLevels - earned;
                tag.m_128405_(SKILL_POINTS_EARNED_KEY, totalLevels);
                tag.m_128405_(SKILL_POINTS_KEY, Math.max(0, tag.m_128451_(SKILL_POINTS_KEY)) + gained);
            } else {
                tag.m_128405_(SKILL_POINTS_KEY, Math.max(0, tag.m_128451_(SKILL_POINTS_KEY)));
            }
        }
        normalizeTreeSkillPoints(tag);
    }

    /**
     * Returns the live compound under DATA_KEY, first replacing anything that fails the type check
     * with a new empty compound, so writes go straight into the player's persistent data.
     */
    private static CompoundTag skillsTag(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(DATA_KEY, 10)) {
            persistent.m_128365_(DATA_KEY, new CompoundTag());
        }
        return persistent.m_128469_(DATA_KEY);
    }

    /**
     * Writes 0 for either unlock mask that fails its type check, so later reads and the sync
     * packet always find a value.
     */
    private static void ensureTreeUnlockMasks(CompoundTag tag) {
        if (!tag.m_128425_(TREE_UNLOCKED_KEY, 4)) {
            tag.m_128356_(TREE_UNLOCKED_KEY, 0L);
        }
        if (!tag.m_128425_(TREE_UNLOCKED_EXTRA_KEY, 4)) {
            tag.m_128356_(TREE_UNLOCKED_EXTRA_KEY, 0L);
        }
    }

    // Tree unlocks are stored as two 64-bit masks: nodes 0-63 and nodes 64 and up.
    private static String treeMaskKey(int nodeIndex) {
        return nodeIndex < 64 ? TREE_UNLOCKED_KEY : TREE_UNLOCKED_EXTRA_KEY;
    }

    /**
     * Bit nodeIndex % 64 of the mask chosen by treeMaskKey; e.g. node 84 is bit 20 of the extra
     * mask.
     */
    private static long treeMaskBit(int nodeIndex) {
        return 1L << nodeIndex % 64;
    }

    /**
     * ORs the bit in; nothing here clears a bit, only removing the whole compound does.
     */
    private static void setTreeSkillUnlocked(CompoundTag tag, int nodeIndex) {
        String key = treeMaskKey(nodeIndex);
        tag.m_128356_(key, tag.m_128454_(key) | treeMaskBit(nodeIndex));
    }

    /**
     * Normalizes the data before reading, so a read can also write defaults, clamps and point
     * updates.
     */
    private static int getLevel(Player player, Skill skill) {
        initSkills(player); return skillsTag(player).m_128451_(skill.levelKey());
    }

    private static int getXp(Player player, Skill skill) {
        initSkills(player); return skillsTag(player).m_128451_(skill.xpKey());
    }

    private static boolean hasLevel(Player player, Requirement requirement) {
        return getLevel(player, requirement.skill) >= requirement.level;
    }

    /**
     * True only for clone weapon candidates whose requirement from combatRequirement (an archery
     * one for ranged items) is present and met.
     */
    public static boolean canPlayerUseCloneWeapon(ServerPlayer player, ItemStack stack) {
        if (!isCloneWeaponCandidate(stack)) return false;
        Optional<Requirement> req = combatRequirement(stack);
        return req.isPresent() && hasLevel(player, req.get());
    }

    /**
     * Ranks candidates: ranged items score 1 + 0.01 x material level, others their attackDamage,
     * non-candidates 0. Example: a bow path with material level 65 scores 1.65, an item with
     * attackDamage 7 scores 7.
     */
    public static double cloneWeaponScore(ItemStack stack) {
        if (!isCloneWeaponCandidate(stack)) return 0.0D;
        return isRangedWeapon(stack) ? 1.0D + materialRequirement(stack) * 0.01D : attackDamage(stack);
    }

    /**
     * One clone by default, plus one each for the second and third clone nodes, so 1 to 3.
     */
    public static int soulCloneCount(ServerPlayer player) {
        int count = 1;
        if (isTreeSkillUnlocked(player, TREE_SOUL_CLONE_SECOND)) count++;
        if (isTreeSkillUnlocked(player, TREE_SOUL_CLONE_THIRD)) count++;
        return count;
    }

    public static boolean soulCloneThirdUsesBow(ServerPlayer player) {
        return isTreeSkillUnlocked(player, TREE_SOUL_CLONE_ARCHER);
    }

    /**
     * Clones use 80% damage unless the full-damage node is unlocked.
     */
    public static double soulCloneDamageMultiplier(ServerPlayer player) {
        return isTreeSkillUnlocked(player, TREE_SOUL_CLONE_FULL_DAMAGE) ? 1.0D : 0.8D;
    }

    /**
     * Checks in a fixed order and stops at the first failure with an action-bar message and a
     * sync: already unlocked, no unlocked parent, a missing level requirement, too few points.
     * Invalid or removed indices return silently. On success the cost leaves the balance and the
     * mask bit is set.
     */
    public static void unlockTreeSkill(ServerPlayer player, int nodeIndex) {

        initSkills(player); CompoundTag tag = skillsTag(player);

        if (nodeIndex < 0 || nodeIndex >= TREE_NODE_COUNT || isRemovedTreeNode(nodeIndex)) return;

        if (isTreeSkillUnlocked(tag, nodeIndex)) {
            player.m_5661_(tc("message.skills.tree.already_unlocked", treeSkillNameComponent(nodeIndex)).m_130940_(ChatFormatting.YELLOW), true);
            syncToClient(player); return;
        }

        if (!treePrerequisitesMet(tag, nodeIndex)) {
            player.m_5661_(tc("message.skills.tree.prerequisites").m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        Requirement missingLevelRequirement = missingTreeLevelRequirement(player, nodeIndex);

        if (missingLevelRequirement != null) {
            player.m_5661_(tc("message.skills.tree.need_level", skillNameComponent(missingLevelRequirement.skill),
                    missingLevelRequirement.level, getLevel(player, missingLevelRequirement.skill)).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        int cost = treeSkillCost(nodeIndex);
        int available = Math.max(0, tag.m_128451_(SKILL_POINTS_KEY));

        if (available < cost) {
            player.m_5661_(tc("message.skills.tree.not_enough_points", cost, available).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        tag.m_128405_(SKILL_POINTS_KEY, available - cost);
        setTreeSkillUnlocked(tag, nodeIndex);
        player.m_213846_(tc("message.skills.tree.unlocked", treeSkillNameComponent(nodeIndex)).m_130940_(ChatFormatting.GREEN));
        player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.45F);
        syncToClient(player);
    }

    /**
     * The price comes from skillPointPurchaseCost; 0 means the tree cannot absorb another point.
     * Unless the f_35937_ ability flag is set, the player needs f_36079_ of at least the price and
     * pays through m_6756_(-cost); with the flag set the point is free, yet the bought counter
     * still rises.
     */
    public static void buyTreeSkillPoint(ServerPlayer player) {

        initSkills(player); CompoundTag tag = skillsTag(player);
        normalizeTreeSkillPoints(tag);

        int cost = skillPointPurchaseCost(tag);

        if (cost <= 0) {
            player.m_5661_(tc("message.skills.tree.buy_point.max").m_130940_(ChatFormatting.YELLOW), true);
            syncToClient(player); return;
        }

        if (!player.m_150110_().f_35937_ && player.f_36079_ < cost) {
            player.m_5661_(tc("message.skills.tree.buy_point.not_enough_xp", cost, player.f_36079_).m_130940_(ChatFormatting.RED), true);
            syncToClient(player); return;
        }

        if (!player.m_150110_().f_35937_) player.m_6756_(-cost);

        // The new balance is capped like granted points, and the bought count raises the next
        // price.
        tag.m_128405_(SKILL_POINTS_KEY, cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_(SKILL_POINTS_KEY)) + 1));
        tag.m_128405_(SKILL_POINTS_BOUGHT_KEY, Math.max(0, tag.m_128451_(SKILL_POINTS_BOUGHT_KEY)) + 1);

        player.m_5661_(tc("message.skills.tree.buy_point.success", cost).m_130940_(ChatFormatting.GOLD), true);
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.65F, 1.20F);
        syncToClient(player);
    }

    /**
     * 50 plus 25 per point already bought, clamped to 1..500, or 0 once unspent plus spent points
     * cover the whole tree. Example: after 3 purchases the price is 125; from 18 purchases on it
     * stays 500.
     */
    private static int skillPointPurchaseCost(CompoundTag tag) {
        if (remainingTreeSkillPointCapacity(tag) <= 0) return 0;
        int boughtPoints = Math.max(0, tag.m_128451_(SKILL_POINTS_BOUGHT_KEY));
        long cost = 50L + boughtPoints * 25L;
        return (int) Math.max(1L, Math.min(500L, cost));
    }

    /**
     * Returns the first unmet requirement in array order, or null when all are met; combo nodes
     * list combat first.
     */
    private static Requirement missingTreeLevelRequirement(ServerPlayer player, int nodeIndex) {
        for (Requirement requirement : treeSkillLevelRequirements(nodeIndex)) {
            if (getLevel(player, requirement.skill) < requirement.level) return requirement;
        }
        return null;
    }

    /**
     * The center, the first node of each chain from the center and removed nodes need no level.
     * Basic node i needs Skill.values()[i / 3] at step i % 3 + 1, stat rank r needs its stat's
     * skill at step r + 1, ranked extras use offset steps, and some nodes use fixed levels.
     * Example: node 4 needs archery 10, node 40 (damage rank 3) combat 23, node 86 (danger
     * instinct 3) defense 30.
     */
    private static Requirement[] treeSkillLevelRequirements(int nodeIndex) {

        if (nodeIndex == TREE_CENTER_NODE || isFirstTreeLineNode(nodeIndex) || isRemovedTreeNode(nodeIndex)) return new Requirement[0];

        if (nodeIndex >= 0 && nodeIndex < TREE_BASIC_COUNT) {
            int branch = nodeIndex / 3;
            int tier = nodeIndex % 3;
            return req(Skill.values()[branch], treeRequirementLevel(tier + 1));
        }

        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - TREE_STAT_START;
            int stat = offset / TREE_STAT_RANK_COUNT;
            int rank = offset % TREE_STAT_RANK_COUNT;
            return req(treeStatRequirementSkill(stat), treeRequirementLevel(rank + 1));
        }

        if (nodeIndex == TREE_COMBO_BATTLE_WHIRLWIND) {
            return req(Skill.COMBAT, 30, Skill.ARCHERY, 30);
        }

        if (nodeIndex == TREE_COMBO_BERSERKER_AXE) {
            return req(Skill.COMBAT, 25, Skill.WOODCUTTING, 25);
        }

        if (nodeIndex == TREE_COMBO_KNIGHTLY_BREAKTHROUGH || nodeIndex == TREE_COMBO_SOUL_CLONE) {
            int level = nodeIndex == TREE_COMBO_SOUL_CLONE ? 35 : 30;
            return req(Skill.COMBAT, level, Skill.DEFENSE, level);
        }

        if (nodeIndex >= TREE_AGILITY_CAT_LANDING_1 && nodeIndex <= TREE_AGILITY_CAT_LANDING_4) return req(Skill.DEFENSE, treeRequirementLevel(nodeIndex - TREE_AGILITY_CAT_LANDING_1 + 1));

        if (nodeIndex >= TREE_AGILITY_DANGER_INSTINCT_1 && nodeIndex <= TREE_AGILITY_DANGER_INSTINCT_5) return req(Skill.DEFENSE, treeRequirementLevel(nodeIndex - TREE_AGILITY_DANGER_INSTINCT_1 + 3));

        if (nodeIndex >= TREE_SOUL_CLONE_SECOND && nodeIndex <= TREE_SOUL_CLONE_FULL_DAMAGE) {
            int level = treeRequirementLevel(nodeIndex - TREE_SOUL_CLONE_SECOND + 4);
            return req(Skill.COMBAT, level, Skill.DEFENSE, level);
        }

        if (nodeIndex == TREE_COMBAT_FRENZY) return req(Skill.COMBAT, 16);
        if (nodeIndex == TREE_BERSERK) return req(Skill.COMBAT, 30);
        if (nodeIndex == TREE_IRON_ENDURANCE) return req(Skill.DEFENSE, 10);
        if (nodeIndex == TREE_LAST_CHANCE) return req(Skill.DEFENSE, 23);
        if (nodeIndex == TREE_DEEP_MINER) return req(Skill.MINING, 16);
        if (nodeIndex == TREE_HIDDEN_DEPOSITS) return req(Skill.MINING, 23);
        if (nodeIndex == TREE_SHAFT_MASTER) return req(Skill.ARCHERY, 23);

        return new Requirement[0];
    }

    /**
     * The first node of each of the six chains that start at the center, including node 51, the
     * first mob-drop rank; these still need their parent and points.
     */
    private static boolean isFirstTreeLineNode(int nodeIndex) {
        return nodeIndex == TREE_COMBAT_BLADE_RIFT || nodeIndex == TREE_MINING_ORE_SENSE || nodeIndex == TREE_WOODCUTTING_FOREST_HEARING
                || nodeIndex == TREE_DEFENSE_STURDY_ARMOR || nodeIndex == TREE_AGILITY_LIGHT_STEP || nodeIndex == 51;
    }

    /**
     * Skill that gates each stat's ranks; stat ids from nodes 23-78 are always 0-7, so every case
     * above is covered.
     */
    private static Skill treeStatRequirementSkill(int stat) {
        return switch (stat) {
            case TREE_STAT_SPEED -> Skill.DEFENSE;
            case TREE_STAT_MINING, TREE_STAT_SEEKER, TREE_STAT_FORGE -> Skill.MINING;
            case TREE_STAT_DAMAGE, TREE_STAT_MOB_DROP -> Skill.COMBAT;
            case TREE_STAT_LUCK, TREE_STAT_COOKING -> Skill.FARMING;
            default -> Skill.COMBAT;
        };
    }

    /**
     * Clamps the step into the array, so steps 0..7 map to 0, 5, 10, 16, 23, 30, 40, 50 and larger
     * steps to 50.
     */
    private static int treeRequirementLevel(int step) {
        int index = Math.max(0, Math.min(TREE_LEVEL_REQUIREMENT_STEPS.length - 1, step));
        return TREE_LEVEL_REQUIREMENT_STEPS[index];
    }

    /**
     * Clamps every level into 1..50, so the fixed values above and the step table all stay inside
     * that range.
     */
    private static Requirement[] req(Skill skill, int level) {
        return new Requirement[]{new Requirement(skill, Math.min(50, Math.max(1, level)))};
    }

    private static Requirement[] req(Skill s1, int l1, Skill s2, int l2) {
        return new Requirement[]{new Requirement(s1, Math.min(50, Math.max(1, l1))),
                new Requirement(s2, Math.min(50, Math.max(1, l2)))};
    }

    /**
     * Server-data check that normalizes the compound first; out-of-range indices give false.
     */
    public static boolean isTreeSkillUnlocked(Player player, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= TREE_NODE_COUNT) return false;
        initSkills(player);
        return isTreeSkillUnlocked(skillsTag(player), nodeIndex);
    }

    private static boolean isTreeSkillUnlocked(CompoundTag tag, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= TREE_NODE_COUNT) return false;
        return (tag.m_128454_(treeMaskKey(nodeIndex)) & treeMaskBit(nodeIndex)) != 0L;
    }

    /**
     * Side-aware check: where f_46443_ is true it asks ClientSkills, otherwise stored data. Code
     * that also runs client-side, such as break speed, light step and stat bonuses, goes through
     * here.
     */
    private static boolean hasTreeSkill(Player player, int nodeIndex) {
        return player.m_9236_().f_46443_ ? ClientSkills.isTreeSkillUnlocked(nodeIndex) : isTreeSkillUnlocked(player, nodeIndex);
    }

    /**
     * Earned always grows by the full amount while the balance is capped by cappedTreeSkillPoints,
     * so points beyond what the tree can take are not kept.
     */
    private static void grantSkillPoints(CompoundTag tag, int amount) {
        if (amount <= 0) return;
        tag.m_128405_(SKILL_POINTS_KEY, cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_(SKILL_POINTS_KEY)) + amount));
        tag.m_128405_(SKILL_POINTS_EARNED_KEY, Math.max(0, tag.m_128451_(SKILL_POINTS_EARNED_KEY)) + amount);
    }

    /**
     * Removed nodes cost 0, basic nodes 1/2/2 by position, berserker axe 2, stat ranks 1 (ranks
     * 0-4) or 2 (ranks 5-6), extras 1, other combos 3. Over the whole tree that is 28 + 11 + 72 +
     * 21 = 132 points.
     */
    private static int treeSkillCost(int nodeIndex) {
        if (isRemovedTreeNode(nodeIndex)) return 0;
        if (nodeIndex < TREE_BASIC_COUNT) return TREE_BASIC_COSTS[nodeIndex % 3];
        if (nodeIndex == TREE_COMBO_BERSERKER_AXE) return TREE_BASIC_COSTS[2];
        if (isStatTreeNode(nodeIndex)) return treeStatRank(nodeIndex) < TREE_STAT_GRAY_RANK_COUNT ? TREE_STAT_GRAY_COST : TREE_STAT_GOLD_COST;
        if (isExtraTreeNode(nodeIndex)) return 1;
        return TREE_COMBO_COST;
    }

    private static String treeSkillName(int nodeIndex) {
        return treeSkillNameComponent(nodeIndex).getString();
    }

    /**
     * One unlocked parent is enough; among live nodes only the center has no parents, so it is
     * always available.
     */
    private static boolean treePrerequisitesMet(CompoundTag tag, int nodeIndex) {
        if (nodeIndex < 0 || nodeIndex >= TREE_NODE_COUNT || isRemovedTreeNode(nodeIndex)) return false;
        int[] parents = TREE_NODE_PARENTS[nodeIndex];
        if (parents.length == 0) return true;
        for (int p : parents) if (isTreeSkillUnlocked(tag, p)) return true;
        return false;
    }

    /**
     * Recomputed from the masks on every call rather than stored.
     */
    private static int spentTreeSkillPoints(CompoundTag tag) {
        int spent = 0;
        for (int i = 0; i < TREE_NODE_COUNT; i++)
            if (!isRemovedTreeNode(i) && isTreeSkillUnlocked(tag, i)) spent += treeSkillCost(i);
        return spent;
    }

    /**
     * Sums the costs of all live nodes, 132 with the current tables, on every call.
     */
    private static int totalTreeSkillPointCost() {
        int total = 0;
        for (int i = 0; i < TREE_NODE_COUNT; i++)
            if (!isRemovedTreeNode(i)) total += treeSkillCost(i);
        return total;
    }

    /**
     * Points the tree could still take beyond those spent and held: 132 - spent - balance, floored
     * at 0.
     */
    private static int remainingTreeSkillPointCapacity(CompoundTag tag) {
        return Math.max(0, totalTreeSkillPointCost() - spentTreeSkillPoints(tag) - Math.max(0, tag.m_128451_(SKILL_POINTS_KEY)));
    }

    /**
     * Caps a balance at 132 minus spent, so held plus spent points never exceed the tree's total.
     * Example: 100 spent and 40 requested gives 32.
     */
    private static int cappedTreeSkillPoints(CompoundTag tag, int points) {
        int remainingAfterSpent = Math.max(0, totalTreeSkillPointCost() - spentTreeSkillPoints(tag));
        return Math.max(0, Math.min(points, remainingAfterSpent));
    }

    /**
     * Re-applies the cap to the stored balance; a negative stored value becomes 0.
     */
    private static void normalizeTreeSkillPoints(CompoundTag tag) {
        tag.m_128405_(SKILL_POINTS_KEY, cappedTreeSkillPoints(tag, Math.max(0, tag.m_128451_(SKILL_POINTS_KEY))));
    }

    private static int treeBranchCapstoneNode(int branch) {
        return branch == 3 ? TREE_WOODCUTTING_ROOT_CUT : branch * 3 + 2;
    }

    /**
     * Stat grid range, nodes 23 to 78.
     */
    private static boolean isStatTreeNode(int nodeIndex) {
        return nodeIndex >= TREE_STAT_START && nodeIndex < TREE_EXTRA_START;
    }

    private static boolean isExtraTreeNode(int nodeIndex) {
        return nodeIndex >= TREE_EXTRA_START && nodeIndex < TREE_NODE_COUNT;
    }

    private static int treeStatRank(int nodeIndex) {
        return (nodeIndex - TREE_STAT_START) % TREE_STAT_RANK_COUNT;
    }

    /**
     * Adds TREE_STAT_VALUES[stat][rank] for each unlocked rank through hasTreeSkill, so it gives
     * the same sum on either side. Example: speed ranks 0-2 unlocked give 0.15.
     */
    private static double treeStatBonus(Player player, int stat) {
        double bonus = 0.0D;
        int start = TREE_STAT_START + stat * TREE_STAT_RANK_COUNT;
        for (int rank = 0; rank < TREE_STAT_RANK_COUNT; rank++)
            if (hasTreeSkill(player, start + rank)) bonus += TREE_STAT_VALUES[stat][rank];
        return bonus;
    }

    /**
     * Nodes 11 and 22 are treated as absent everywhere: no parents, no cost, never unlockable.
     */
    private static boolean isRemovedTreeNode(int nodeIndex) {
        return nodeIndex == TREE_WOODCUTTING_FOREST_SPIRIT || nodeIndex == TREE_COMBO_WILD_GARDEN;
    }

    /**
     * Throttles each warning key to one message per 25 game ticks; the key names the action and
     * usually the skill or slot, so different actions warn independently.
     */
    private static void warn(ServerPlayer player, String key, Requirement requirement) {
        CompoundTag tag = skillsTag(player); String warnKey = "last_warn_" + key; long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(warnKey) + 25L > now) return; tag.m_128356_(warnKey, now);
        player.m_5661_(tc("message.skills.requirement.warn", skillNameComponent(requirement.skill),
                requirement.level, getLevel(player, requirement.skill)).m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Normalizes data, then sends one packet with per-skill arrays indexed by ordinal, the
     * balance, both unlock masks and the current point price.
     */
    public static void syncToClient(ServerPlayer player) {
        initSkills(player); int[] levels = new int[Skill.values().length]; int[] xp = new int[Skill.values().length]; int[] next = new int[Skill.values().length];
        for (Skill skill : Skill.values()) {
            levels[skill.ordinal()] = getLevel(player, skill); xp[skill.ordinal()] = getXp(player, skill);
            next[skill.ordinal()] = xpToNext(levels[skill.ordinal()]);
        }
        CompoundTag tag = skillsTag(player);
        ensureTreeUnlockMasks(tag);
        SkillsNetwork.sendTo(player, new SkillsSyncPacket(levels, xp, next, tag.m_128451_(SKILL_POINTS_KEY), tag.m_128454_(TREE_UNLOCKED_KEY), tag.m_128454_(TREE_UNLOCKED_EXTRA_KEY), skillPointPurchaseCost(tag)));
    }

    /**
     * Entry points for client requests: each normalizes data, lets SkillManager act and syncs the
     * result.
     */
    public static void handleUseActiveSkill(ServerPlayer player) {
        initSkills(player);
        SkillManager.useSelectedActiveSkill(player);
        syncToClient(player);
    }

    public static void handleSwitchActiveSkill(ServerPlayer player) {
        initSkills(player);
        SkillManager.switchActiveSkill(player);
        syncToClient(player);
    }

    /**
     * Melee weapons get 1 + the damage stat; berserk multiplies by 1.2 for any weapon. Example: a
     * damage stat of 0.25 with berserk gives 1.25 x 1.2 = 1.5 times the damage.
     */
    private static void applyAttackTreeEffects(LivingDamageEvent event, ServerPlayer player, LivingEntity target) {

        ItemStack weapon = player.m_21205_();
        float amount = event.getAmount();

        if (isMeleeWeapon(weapon)) {
            amount *= (float) (1.0D + treeStatBonus(player, TREE_STAT_DAMAGE));
        }

        if (isBerserkActive(player)) {
            amount *= 1.2F;
        }

        event.setAmount(amount);
    }

    /**
     * Reductions multiply: sturdy armor 0.92 with at least one armor piece and m_21223_ below half
     * of m_21233_; guard stance 0.82 when m_21254_ holds; knightly breakthrough with three or more
     * pieces 0.86 when m_20142_ holds, else 0.94; then danger instinct. Example: guard stance and
     * knightly at 0.94 turn 10 into about 7.71.
     */
    private static void applyDefenseTreeEffects(LivingDamageEvent event, ServerPlayer player) {

        float amount = event.getAmount();
        if (isTreeSkillUnlocked(player, TREE_DEFENSE_STURDY_ARMOR) && equippedArmorPieces(player) > 0 && player.m_21223_() < player.m_21233_() * 0.5F)
            amount *= 0.92F;

        if (isTreeSkillUnlocked(player, TREE_DEFENSE_GUARD_STANCE) && player.m_21254_()) amount *= 0.82F;
        if (isTreeSkillUnlocked(player, TREE_COMBO_KNIGHTLY_BREAKTHROUGH) && equippedArmorPieces(player) >= 3) amount *= player.m_20142_() ? 0.86F : 0.94F;
        amount = applyDangerInstinctDamage(event, player, amount); event.setAmount(Math.max(0.0F, amount));
    }

    /**
     * Berserk raises incoming damage by 10%. Iron endurance and last chance grant an effect under
     * their own cooldowns of 300 and 1200 ticks; last chance fires only when the hit leaves more
     * than 0 and at most 30% of m_21233_. Example: m_21233_ 20 and m_21223_ 10, a hit of 5 leaves
     * 5, under 6, so it fires.
     */
    private static void applyIncomingPassiveTreeEffects(LivingDamageEvent event, ServerPlayer player) {
        float amount = event.getAmount();
        if (amount <= 0.0F) return;
        if (isBerserkActive(player)) {
            amount *= 1.1F; event.setAmount(amount);
        }
        if (isTreeSkillUnlocked(player, TREE_IRON_ENDURANCE) && isStandingStillForIronEndurance(player) && canUseTreeCooldown(player, "iron_endurance", 300)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, true));
            player.m_6330_(SoundEvents.f_12346_, SoundSource.PLAYERS, 0.28F, 1.55F);
        }
        float healthAfterHit = player.m_21223_() - amount;
        if (isTreeSkillUnlocked(player, TREE_LAST_CHANCE) && healthAfterHit > 0.0F && healthAfterHit <= player.m_21233_() * 0.30F && canUseTreeCooldown(player, "last_chance", 1200)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, true));
            player.m_6330_(SoundEvents.f_12513_, SoundSource.PLAYERS, 0.35F, 1.3F);
        }
    }

    /**
     * Purely visual: with eagle eye unlocked, three particles appear on the hit target.
     */
    private static void applyArcheryImpactTreeEffects(Projectile projectile, ServerPlayer player, LivingEntity target) {

        if (isTreeSkillUnlocked(player, TREE_ARCHERY_EAGLE_EYE))
            spawnParticles(player.m_284548_(), ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 3, 0.12D, 0.12D, 0.12D, 0.0D);

    }

    private static boolean tryUseCombatActiveSkill(ServerPlayer player, ItemStack stack) {
        if (!player.m_6144_() || !isMeleeWeapon(stack)) return false;
        if (isTreeSkillUnlocked(player, TREE_COMBAT_BLADE_RIFT) && canUseTreeCooldown(player, "blade_rift_active", 120)) {
            spawnEarthRift(player, null);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.45F, 1.65F);
            return true;
        }
        if (isTreeSkillUnlocked(player, TREE_COMBAT_DASH) && canUseTreeCooldown(player, "combat_dash", 70)) {
            Vec3 look = horizontalLook(player).m_82490_(1.35D);
            player.m_5997_(look.f_82479_, 0.12D, look.f_82481_); player.f_19864_ = true;
            spawnParticles(player.m_284548_(), WHITE_SLASH_DUST, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 18, 0.45D, 0.25D, 0.45D, 0.03D);
            return true;
        }
        return false;
    }

    /**
     * Bottle item plus its loot chance; the seeker path takes only the item.
     */
    private record BottleLootChoice(RegistryObject<Item> item, float chance) {}

    /**
     * Reapplies the speed stat as a MULTIPLY_TOTAL modifier and the luck stat as an ADDITION
     * modifier on every call, replacing the previous one by UUID; a sum under 0.01 just removes
     * it. Light step and the timed agility and combat effects then tick.
     */
    private static void applyTreeTickEffects(ServerPlayer player) {
        setTransientModifier(player, Attributes.f_22279_, TREE_SPEED_STAT_ID,
                "Skills tree speed stat", treeStatBonus(player, TREE_STAT_SPEED), AttributeModifier.Operation.MULTIPLY_TOTAL);
        setTransientModifier(player, Attributes.f_22286_, TREE_LUCK_STAT_ID,
                "Skills tree luck stat", treeStatBonus(player, TREE_STAT_LUCK), AttributeModifier.Operation.ADDITION);
        applyLightStep(player);
        tickDangerInstinct(player);
        tickCombatFrenzy(player);
        tickBerserk(player);
    }

    // Each kill inside the chain window grants short buffs; the third kill ends the chain and starts a cooldown.
    private static void applyCombatFrenzyKill(ServerPlayer player) {
        if (!isTreeSkillUnlocked(player, TREE_COMBAT_FRENZY)) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(COMBAT_FRENZY_COOLDOWN_KEY) > now) {
            return;
        }
        // A kill joins the chain only while now is at or before the window end; otherwise the
        // count restarts at 1. Example: kills at 100 and 150 push the window to 210; a third kill
        // by then ends the chain and sets the cooldown to now + 600.
        int kills = tag.m_128454_(COMBAT_FRENZY_WINDOW_KEY) >= now ? tag.m_128451_(COMBAT_FRENZY_KILLS_KEY) : 0;
        kills++;
        // Both effects are granted on every chain kill, including the one that ends it.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, false, true));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.28F, 1.45F);
        if (kills >= 3) {
            clearCombatFrenzyChain(tag);
            tag.m_128356_(COMBAT_FRENZY_COOLDOWN_KEY, now + 30L * 20L);
        } else {
            tag.m_128405_(COMBAT_FRENZY_KILLS_KEY, kills);
            tag.m_128356_(COMBAT_FRENZY_WINDOW_KEY, now + 3L * 20L);
        }
    }

    // An expired, unfinished chain also puts the skill on cooldown.
    private static void tickCombatFrenzy(ServerPlayer player) {
        // Runs when f_19797_ is a multiple of 10; a chain whose window ran out before a third kill
        // also starts the 600-tick cooldown, during which applyCombatFrenzyKill ignores kills.
        if (!isTreeSkillUnlocked(player, TREE_COMBAT_FRENZY) || player.f_19797_ % 10 != 0) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long windowUntil = tag.m_128454_(COMBAT_FRENZY_WINDOW_KEY);
        if (tag.m_128451_(COMBAT_FRENZY_KILLS_KEY) > 0
                && windowUntil > 0
                && windowUntil < player.m_9236_().m_46467_()) {
            clearCombatFrenzyChain(tag);
            tag.m_128356_(COMBAT_FRENZY_COOLDOWN_KEY, player.m_9236_().m_46467_() + 30L * 20L);
        }
    }

    private static void clearCombatFrenzyChain(CompoundTag tag) {
        tag.m_128473_(COMBAT_FRENZY_KILLS_KEY);
        tag.m_128473_(COMBAT_FRENZY_WINDOW_KEY);
    }

    /**
     * Every 20 of f_19797_ while berserk is active, grants a 60-tick effect with amplifier 1.
     */
    private static void tickBerserk(ServerPlayer player) {
        if (player.f_19797_ % 20 != 0 || !isBerserkActive(player)) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, true));
    }

    /**
     * Active while the berserk node is unlocked, m_6084_ holds and m_21223_ is below 40% of
     * m_21233_; it goes through hasTreeSkill, so it works on either side.
     */
    private static boolean isBerserkActive(Player player) {
        return hasTreeSkill(player, TREE_BERSERK)
                && player.m_6084_()
                && player.m_21223_() < player.m_21233_() * 0.4F;
    }

    /**
     * Needs every listed state check to pass, with motion components f_82479_ and f_82481_ under
     * 0.02 in size and f_82480_ above -0.08, so slight drift still counts as standing still.
     */
    private static boolean isStandingStillForIronEndurance(ServerPlayer player) {
        Vec3 motion = player.m_20184_();
        return player.m_20096_()
                && !player.m_20069_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && player.f_19789_ <= 0.0F
                && Math.abs(motion.f_82479_) < 0.02
                && Math.abs(motion.f_82481_) < 0.02
                && motion.f_82480_ > -0.08;
    }

    // Raises the step height while the skill applies and restores the saved value once it no longer does.
    private static void applyLightStep(Player player) {
        // Saves the prior value only on the first enabled call, so later calls do not overwrite it
        // with the raised one. On disable the saved value (0.6 when missing) is restored only if
        // the current value is at most 1.11, leaving a higher value set elsewhere alone; both keys
        // are then removed.
        CompoundTag tag = skillsTag(player);
        boolean enabled = hasTreeSkill(player, TREE_AGILITY_LIGHT_STEP) && canUseLightStepNow(player);
        if (enabled) {
            if (!tag.m_128471_(LIGHT_STEP_APPLIED_KEY)) {
                tag.m_128379_(LIGHT_STEP_APPLIED_KEY, true);
                tag.m_128350_(LIGHT_STEP_PREVIOUS_KEY, player.m_274421_());
            }
            if (player.m_274421_() < LIGHT_STEP_HEIGHT) {
                player.m_274367_(LIGHT_STEP_HEIGHT);
            }
            return;
        }
        if (tag.m_128471_(LIGHT_STEP_APPLIED_KEY)) {
            float previous = tag.m_128425_(LIGHT_STEP_PREVIOUS_KEY, 5)
                    ? tag.m_128457_(LIGHT_STEP_PREVIOUS_KEY)
                    : 0.6F;
            if (player.m_274421_() <= 1.11F) {
                player.m_274367_(previous);
            }
            tag.m_128473_(LIGHT_STEP_APPLIED_KEY);
            tag.m_128473_(LIGHT_STEP_PREVIOUS_KEY);
        }
    }

    /**
     * Light step is off while m_6144_ or any of the three other player state checks holds.
     */
    private static boolean canUseLightStepNow(Player player) {
        return !player.m_6144_()
                && !player.m_20069_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_();
    }

    private static boolean hasOneBlockStepAhead(ServerPlayer player, Vec3 motion) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
        if (forward.m_82556_() < 0.0001) {
            forward = horizontalLook(player);
        } else {
            forward = forward.m_82541_();
        }
        double reach = player.m_20205_() * 0.5 + 0.28;
        for (double distance : new double[] {reach, reach + 0.35}) {
            BlockPos stepPos = BlockPos.m_274561_(
                    player.m_20185_() + forward.f_82479_ * distance,
                    player.m_20186_() + 0.05,
                    player.m_20189_() + forward.f_82481_ * distance);
            if (hasBlockCollision(level, stepPos)
                    && isBlockFree(level, stepPos.m_7494_())
                    && isBlockFree(level, stepPos.m_6630_(2))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasBlockCollision(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_();
    }

    private static boolean isBlockFree(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }

    /**
     * Counts unlocked ranks one by one; each rank's parent is the previous rank, so unlocked ranks
     * form a prefix and the count equals the highest one.
     */
    private static int agilityCatLandingLevel(Player player) {
        int level = 0;
        if (hasTreeSkill(player, TREE_AGILITY_CAT_LANDING_1)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_CAT_LANDING_2)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_CAT_LANDING_3)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_CAT_LANDING_4)) {
            level++;
        }
        return level;
    }

    private static int agilityDangerInstinctLevel(Player player) {
        int level = 0;
        if (hasTreeSkill(player, TREE_AGILITY_DANGER_INSTINCT_1)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_DANGER_INSTINCT_2)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_DANGER_INSTINCT_3)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_DANGER_INSTINCT_4)) {
            level++;
        }
        if (hasTreeSkill(player, TREE_AGILITY_DANGER_INSTINCT_5)) {
            level++;
        }
        return level;
    }

    // Pushes nearby hostile mobs away from the landing spot; radius and strength grow with the fall distance.
    private static void catLandingShockwave(ServerPlayer player, float fallDistance) {
        ServerLevel level = player.m_284548_();
        // Radius grows with fall distance up to 5: 7.5 blocks gives 3.5 + 1.35 = 4.85, and from
        // about 8.4 blocks on it stays 5. Strength is 0.55 plus up to 0.25, e.g. 0.70 at 7.5; the
        // vertical push is always 0.18.
        double radius = Math.min(5.0, 3.5 + fallDistance * 0.18);
        Vec3 origin = player.m_20182_();
        AABB area = new AABB(origin, origin).m_82377_(radius, 1.6, radius);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() && isHostileCloneTarget(entity))) {
            Vec3 delta = entity.m_20182_().m_82546_(origin);
            Vec3 push = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            // A mob at the same horizontal spot as the player is pushed along the player's
            // horizontal look instead.
            push = push.m_82556_() < 0.0001 ? horizontalLook(player) : push.m_82541_();
            double strength = 0.55 + Math.min(0.25, fallDistance * 0.02);
            entity.m_5997_(push.f_82479_ * strength, 0.18, push.f_82481_ * strength);
            entity.f_19864_ = true;
        }
        spawnParticles(level, ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                24, radius * 0.25, 0.08, radius * 0.25, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.45F, 0.75F);
    }

    /**
     * Every 10 of f_19797_, searches a box grown by 4 (6 from rank 2) for a live hostile mob
     * behind the player; finding one shows a warning and plays a sound, then further warnings wait
     * 600 ticks.
     */
    private static void tickDangerInstinct(ServerPlayer player) {
        int level = agilityDangerInstinctLevel(player);
        if (level <= 0 || player.f_19797_ % 10 != 0) {
            return;
        }
        double radius = level >= 2 ? 6.0 : 4.0;
        AABB area = player.m_20191_().m_82377_(radius, 2.0, radius);
        boolean threatBehind = player.m_284548_().m_6443_(LivingEntity.class, area,
                        entity -> entity.m_6084_() && isHostileCloneTarget(entity) && isBehindPlayer(player, entity))
                .stream()
                .findFirst()
                .isPresent();
        if (!threatBehind) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(DANGER_WARN_COOLDOWN_KEY) > now) {
            return;
        }
        tag.m_128356_(DANGER_WARN_COOLDOWN_KEY, now + 30L * 20L);
        player.m_5661_(tc("message.skills.danger_instinct.warning").m_130940_(ChatFormatting.RED), true);
        player.m_6330_(SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.32F, 1.9F);
    }

    /**
     * From rank 3, a hit from a hostile mob behind the player drops to 75%, or 45% at rank 5, at
     * most once per 160 ticks; rank 4 and up also grant a 50-tick effect. Other hits pass
     * unchanged and leave the cooldown untouched.
     */
    private static float applyDangerInstinctDamage(LivingDamageEvent event, ServerPlayer player, float amount) {
        int level = agilityDangerInstinctLevel(player);
        if (level < 3 || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return amount;
        }
        if (!isHostileCloneTarget(attacker) || !isBehindPlayer(player, attacker)) {
            return amount;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(DANGER_HIT_COOLDOWN_KEY) > now) {
            return amount;
        }
        tag.m_128356_(DANGER_HIT_COOLDOWN_KEY, now + 8L * 20L);
        player.m_5661_(tc("message.skills.danger_instinct.warning").m_130940_(ChatFormatting.RED), true);
        if (level >= 4) {
            addDangerInstinctSpeed(player);
        }
        return amount * (level >= 5 ? 0.45F : 0.75F);
    }

    private static void addDangerInstinctSpeed(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 50, 0, false, true));
    }

    /**
     * Compares the horizontal look with the horizontal direction to the entity; the value from
     * look.m_82526_ must be under -0.35. An entity at the same horizontal spot as the player is
     * never behind.
     */
    private static boolean isBehindPlayer(ServerPlayer player, LivingEntity entity) {
        Vec3 toEntity = entity.m_20182_().m_82546_(player.m_20182_());
        Vec3 horizontal = new Vec3(toEntity.f_82479_, 0.0, toEntity.f_82481_);
        if (horizontal.m_82556_() < 0.0001) {
            return false;
        }
        Vec3 look = horizontalLook(player);
        return look.m_82526_(horizontal.m_82541_()) < -0.35;
    }

    /**
     * Ore sense hands ore breaks to SkillManager.revealOreSense; miner strike adds 1 through
     * player.m_6756_ on an ore at most once per 20 ticks.
     */
    private static void applyMiningBreakTreeEffects(ServerPlayer player, BlockPos pos, BlockState state, boolean ore) {
        if (ore && isTreeSkillUnlocked(player, TREE_MINING_ORE_SENSE)) {
            SkillManager.revealOreSense(player, pos, state);
        }
        if (isTreeSkillUnlocked(player, TREE_MINING_MINER_STRIKE)
                && ore
                && canUseTreeCooldown(player, "miner_strike_xp", 20)) {
            player.m_6756_(1);
        }
    }

    /**
     * y above 0 gives 1.0, 0 to -31 gives 1.10, -32 to -50 gives 1.15, below -50 gives 1.20.
     */
    private static float deepMinerSpeedMultiplier(int y) {
        if (y > 0) {
            return 1.0F;
        }
        if (y >= -31) {
            return 1.10F;
        }
        if (y >= -50) {
            return 1.15F;
        }
        return 1.20F;
    }

    // One roll per broken stone-like block; the thresholds are cumulative chances for each reward.
    private static void tryHiddenDeposits(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!isTreeSkillUnlocked(player, TREE_HIDDEN_DEPOSITS) || player.m_150110_().f_35937_ || !isHiddenDepositBaseBlock(state)) {
            return;
        }
        ItemStack held = player.m_21205_();
        // Skipped when the held item is not a pickaxe or has the checked enchantment at any level.
        if (!isPickaxe(held) || EnchantmentHelper.m_44843_(Enchantments.f_44985_, held) > 0) {
            return;
        }
        // Roll bands are cumulative: under 0.0015 (0.15%) the first item, then 0.8%, 1.5% and 2.5%
        // for the next three items, 4% for an orb worth 3, 12% for an orb worth 1; about 79% of
        // rolls give nothing. Example: 0.05 falls in 0.0495-0.0895 and drops the orb worth 3.
        double roll = player.m_217043_().m_188500_();
        if (roll < 0.0015) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_42415_));
        } else if (roll < 0.0095) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_151053_));
        } else if (roll < 0.0245) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_42534_));
        } else if (roll < 0.0495) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_151050_));
        } else if (roll < 0.0895) {
            dropHiddenDepositXp(player.m_284548_(), pos, 3);
        } else if (roll < 0.2095) {
            dropHiddenDepositXp(player.m_284548_(), pos, 1);
        }
    }

    /**
     * Only six specific blocks qualify, compared by identity.
     */
    private static boolean isHiddenDepositBaseBlock(BlockState state) {
        Block block = state.m_60734_();
        return block == Blocks.f_50069_
                || block == Blocks.f_152550_
                || block == Blocks.f_152496_
                || block == Blocks.f_50122_
                || block == Blocks.f_50228_
                || block == Blocks.f_50334_;
    }

    private static void dropHiddenDepositXp(ServerLevel level, BlockPos pos, int amount) {
        level.m_7967_(new ExperienceOrb(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                amount));
    }

    /**
     * Each crafting event of that item gives two more of it, inventory first and dropped when it
     * does not fit; the crafted count does not change the bonus.
     */
    private static void giveShaftMasterArrowBonus(ServerPlayer player, ItemStack crafted) {
        if (!isTreeSkillUnlocked(player, TREE_SHAFT_MASTER) || !crafted.m_150930_(Items.f_42412_)) {
            return;
        }
        ItemStack bonus = new ItemStack(Items.f_42412_, 2);
        if (!player.m_150109_().m_36054_(bonus)) {
            player.m_36176_(bonus, false);
        }
    }

    private static void applyWoodcuttingBreakTreeEffects(ServerPlayer player, BlockPos pos, BlockState state) {
    }

    /**
     * 35% per harvest to drop one extra of the block's item, unless that item is Items.f_41852_.
     */
    private static void applyFarmingHarvestTreeEffects(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!isTreeSkillUnlocked(player, TREE_FARMING_EXPERT_FARMER)) {
            return;
        }
        if (player.m_217043_().m_188501_() < 0.35F) {
            Item extra = state.m_60734_().m_5456_();
            if (extra != Items.f_41852_) {
                Block.m_49840_(player.m_284548_(), pos, new ItemStack(extra));
            }
        }
    }

    // Rolls once per loot container whether a skill bottle is added to its loot.
    private static void tryAddSeekerBottle(ServerPlayer player, BlockPos pos) {
        // Only containers still holding a LootTable string in saved data, with a table that maps
        // to a bottle, are rolled. The marker is set before the roll, so a failed roll is final.
        // On success container.m_59640_(player) runs first and a bottle goes in only if none is
        // present; m_6596_ is called in both outcomes. Example: a full seeker row of 0.20 succeeds
        // one time in five.
        double chance = treeStatBonus(player, TREE_STAT_SEEKER);
        if (chance <= 0.0 || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        if (!(blockEntity instanceof RandomizableContainerBlockEntity container)) {
            return;
        }
        CompoundTag persistent = blockEntity.getPersistentData();
        if (persistent.m_128471_(SEEKER_LOOT_MARKER)) {
            return;
        }
        CompoundTag saved = blockEntity.m_187480_();
        if (!saved.m_128425_("LootTable", 8)) {
            return;
        }
        ResourceLocation lootTable = ResourceLocation.m_135820_(saved.m_128461_("LootTable"));
        BottleLootChoice choice = seekerBottleLootChoice(lootTable);
        if (choice == null) {
            return;
        }
        persistent.m_128379_(SEEKER_LOOT_MARKER, true);
        if (player.m_217043_().m_188500_() >= chance) {
            blockEntity.m_6596_();
            return;
        }
        container.m_59640_(player);
        if (!containsSkillBottle(container)) {
            ItemStack bottle = new ItemStack(choice.item().get(), 1);
            insertIntoContainer(container, bottle, player.m_217043_());
        }
        blockEntity.m_6596_();
    }

    /**
     * m_41763_ must hold and the item must be armor, a sword, a pickaxe, axe, shovel or hoe, a
     * shield or shears by the name, tag and class helpers.
     */
    private static boolean isForgeDurabilityCandidate(ItemStack stack) {
        return stack.m_41763_()
                && (isArmor(stack)
                || isSword(stack)
                || isPickaxe(stack)
                || isAxe(stack)
                || isShovel(stack)
                || isHoe(stack)
                || isShield(stack)
                || isShears(stack));
    }

    private static int forgeExtraDurabilityRemaining(ItemStack stack) {
        return ForgeDurabilityHelper.getExtraDurability(stack);
    }

    /**
     * A 25% proc roll first; then the extra is the forge stat times the base max damage from
     * ForgeDurabilityHelper, rounded by Mth.m_14165_ and at least 1. Example: a stat of 0.25 on a
     * base of 200 gives 50.
     */
    private static int rollForgeCraftingBonus(ServerPlayer player, ItemStack stack) {
        double bonus = treeStatBonus(player, TREE_STAT_FORGE);
        if (bonus <= 0.0 || stack.m_41619_() || !isForgeDurabilityCandidate(stack)) {
            return 0;
        }
        if (player.m_217043_().m_188500_() >= FORGE_DURABILITY_PROC_CHANCE) {
            return 0;
        }
        return Math.max(1, Mth.m_14165_(ForgeDurabilityHelper.getBaseMaxDamage(stack) * bonus));
    }

    /**
     * Extra nutrition is the food's m_38744_ value times the cooking stat, at least 1. Example: 8
     * with a stat of 0.25 gives 2.
     */
    private static int calculateCookingFoodBonus(ServerPlayer player, ItemStack stack) {
        double bonus = treeStatBonus(player, TREE_STAT_COOKING);
        if (bonus <= 0.0 || stack.m_41619_() || !stack.m_41614_()) {
            return 0;
        }
        var food = stack.getFoodProperties(player);
        if (food == null || food.m_38744_() <= 0) {
            return 0;
        }
        return Math.max(1, Mth.m_14165_(food.m_38744_() * bonus));
    }

    /**
     * Values only rise: a stack already carrying an equal or higher extra keeps it and counts as
     * unchanged. After raising the forge extra, a stack whose m_41773_ reaches the boosted
     * m_41776_ is set one below it. The food part also records the current cooking fraction when
     * higher. Chat notes go out only with notify.
     */
    private static boolean applyItemBonuses(ServerPlayer player, ItemStack stack, int forgeExtra, int foodExtra, boolean notify) {
        if (stack.m_41619_()) {
            return false;
        }
        boolean changed = false;
        if (forgeExtra > 0 && isForgeDurabilityCandidate(stack)) {
            int current = ForgeDurabilityHelper.getExtraDurability(stack);
            if (current < forgeExtra) {
                ForgeDurabilityHelper.setExtraDurability(stack, forgeExtra);
                int boostedMaxDamage = stack.m_41776_();
                if (stack.m_41773_() >= boostedMaxDamage) {
                    stack.m_41721_(Math.max(0, boostedMaxDamage - 1));
                }
                changed = true;
                if (notify) {
                    player.m_5661_(tc("message.skills.forge_bonus_applied", stack.m_41786_(), forgeExtra)
                            .m_130940_(ChatFormatting.GOLD), true);
                }
            }
        }
        if (foodExtra > 0 && stack.m_41614_()) {
            CompoundTag tag = stack.m_41784_();
            int current = tag.m_128451_(FOOD_EXTRA_NUTRITION_KEY);
            if (current < foodExtra) {
                tag.m_128405_(FOOD_EXTRA_NUTRITION_KEY, foodExtra);
                double cookingBonus = treeStatBonus(player, TREE_STAT_COOKING);
                if (tag.m_128459_(FOOD_BONUS_KEY) < cookingBonus) {
                    tag.m_128347_(FOOD_BONUS_KEY, cookingBonus);
                }
                changed = true;
                if (notify) {
                    player.m_5661_(tc("message.skills.cooking_bonus_applied", stack.m_41786_(), foodExtra)
                            .m_130940_(ChatFormatting.GREEN), true);
                }
            }
        }
        return changed;
    }

    /**
     * Nothing is queued for an empty stack or when both extras are zero or less.
     */
    private static void enqueuePendingItemBonus(ServerPlayer player, ItemStack stack, int forgeExtra, int foodExtra) {
        if (stack.m_41619_() || (forgeExtra <= 0 && foodExtra <= 0)) {
            return;
        }
        PENDING_ITEM_BONUSES.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>())
                .add(new PendingItemBonus(stack, forgeExtra, foodExtra));
    }


    /**
     * Each queued bonus skips one call, then tries on every call; it leaves the list once applied
     * or confirmed, or after PENDING_ITEM_BONUS_TICKS failed tries. The map entry is removed when
     * the list empties.
     */
    private static void processPendingItemBonuses(ServerPlayer player) {
        List<PendingItemBonus> pendingBonuses = PENDING_ITEM_BONUSES.get(player.m_20148_());
        if (pendingBonuses == null || pendingBonuses.isEmpty()) {
            return;
        }

        Iterator<PendingItemBonus> iterator = pendingBonuses.iterator();
        while (iterator.hasNext()) {
            PendingItemBonus pending = iterator.next();
            if (pending.delayTicks > 0) {
                pending.delayTicks--;
                continue;
            }

            // Short-circuit: a successful attempt removes the entry without spending a try.
            if (applyPendingItemBonus(player, pending) || --pending.attemptsLeft <= 0) {
                iterator.remove();
            }
        }

        if (pendingBonuses.isEmpty()) {
            PENDING_ITEM_BONUSES.remove(player.m_20148_());
        }
    }

    /**
     * Searches three inventory lists in order, then the m_142621_ stack of f_36096_; the first
     * stack that accepts ends the search.
     */
    private static boolean applyPendingItemBonus(ServerPlayer player, PendingItemBonus pending) {
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35974_)) {
            return true;
        }
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35975_)) {
            return true;
        }
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35976_)) {
            return true;
        }

        ItemStack carried = player.f_36096_.m_142621_();
        return applyPendingItemBonusToStack(player, pending, carried);
    }

    private static boolean applyPendingItemBonus(ServerPlayer player, PendingItemBonus pending, Iterable<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (applyPendingItemBonusToStack(player, pending, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean applyPendingItemBonusToStack(ServerPlayer player, PendingItemBonus pending, ItemStack stack) {
        // Matches by item id only, so any stack of the same item is a candidate.
        if (stack.m_41619_() || !pending.itemId.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()))) {
            return false;
        }
        // Another stack of the same item that already has its bonus does not stand for the crafted one.
        if (pendingItemBonusSatisfied(stack, pending)) {
            return stack == pending.stack;
        }

        // Applied without chat notes; a change calls m_6596_ on the inventory and m_38946_ on
        // f_36096_.
        boolean changed = applyItemBonuses(player, stack, pending.forgeExtra, pending.foodExtra, false);
        if (changed) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
        return changed || pendingItemBonusSatisfied(stack, pending);
    }

    /**
     * A bonus part of 0 counts as met; a food part needs FOOD_EXTRA_NUTRITION_KEY at least that
     * high, so a stack without a tag fails it.
     */
    private static boolean pendingItemBonusSatisfied(ItemStack stack, PendingItemBonus pending) {
        boolean forgeSatisfied = pending.forgeExtra <= 0 || ForgeDurabilityHelper.getExtraDurability(stack) >= pending.forgeExtra;
        boolean foodSatisfied = pending.foodExtra <= 0;
        CompoundTag tag = stack.m_41783_();
        if (!foodSatisfied && tag != null) {
            foodSatisfied = tag.m_128451_(FOOD_EXTRA_NUTRITION_KEY) >= pending.foodExtra;
        }
        return forgeSatisfied && foodSatisfied;
    }

    /**
     * Uses the stored extra nutrition, or recomputes it from FOOD_BONUS_KEY when that is zero or
     * missing, and passes it to the player's food data with the food's m_38745_ value. Example: a
     * stored fraction of 0.25 on food with m_38744_ of 8 gives 2.
     */
    private static void applyFinishedFoodBonus(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41614_()) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        int extraNutrition = tag.m_128451_(FOOD_EXTRA_NUTRITION_KEY);
        if (extraNutrition <= 0 && tag.m_128425_(FOOD_BONUS_KEY, 6)) {
            double bonus = tag.m_128459_(FOOD_BONUS_KEY);
            FoodProperties food = stack.getFoodProperties(player);
            if (bonus > 0.0 && food != null && food.m_38744_() > 0) {
                extraNutrition = Math.max(1, Mth.m_14165_(food.m_38744_() * bonus));
            }
        }
        if (extraNutrition <= 0) {
            return;
        }

        FoodProperties food = stack.getFoodProperties(player);
        if (food == null || food.m_38744_() <= 0) {
            return;
        }
        player.m_36324_().m_38707_(extraNutrition, food.m_38745_());
    }

    private static void applyLivingSoil(ServerPlayer player, BlockPos pos) {
        if (isTreeSkillUnlocked(player, TREE_FARMING_LIVING_SOIL)) {
            growNearbyCrops(player.m_284548_(), pos, 2, 1);
            spawnParticles(player.m_284548_(), GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, 12, 0.45, 0.08, 0.45, 0.01);
        }
    }

    private static void spawnEarthRift(ServerPlayer player, LivingEntity primaryTarget) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0.0, 0.12, 0.0);
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        for (int step = 1; step <= 10; step++) {
            double forwardDistance = step * 0.62;
            double width = 0.28 + step * 0.18;
            Vec3 center = origin.m_82549_(forward.m_82490_(forwardDistance));
            spawnParticles(level, RIFT_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.05, 0.03, 0.05, 0.0);
            spawnParticles(level, ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
            Vec3 rightSide = center.m_82549_(right.m_82490_(width));
            Vec3 leftSide = center.m_82549_(right.m_82490_(-width));
            spawnParticles(level, RIFT_DUST, rightSide.f_82479_, rightSide.f_82480_, rightSide.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
            spawnParticles(level, RIFT_DUST, leftSide.f_82479_, leftSide.f_82480_, leftSide.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
        }

        // Hit living non-players inside a cone widening ahead of the player
        AABB area = new AABB(origin, origin).m_82377_(6.5, 2.0, 6.5);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != player && !(entity instanceof Player))) {
            if (entity == primaryTarget) {
                continue;
            }
            Vec3 delta = entity.m_20182_().m_82546_(origin);
            double forwardDistance = delta.m_82526_(forward);
            if (forwardDistance <= 0.4 || forwardDistance > 6.5) {
                continue;
            }
            double sideDistance = Math.abs(delta.m_82526_(right));
            if (sideDistance <= 0.55 + forwardDistance * 0.34) {
                entity.m_6469_(player.m_269291_().m_269075_(player), 4.0F);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.35F, 1.8F);
    }

    private static void battleWhirlwind(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 fromTarget = player.m_20182_().m_82546_(target.m_20182_());
        if (fromTarget.m_82556_() < 0.01) {
            fromTarget = horizontalLook(player).m_82490_(-1.0);
        }
        Vec3 landing = target.m_20182_().m_82549_(fromTarget.m_82541_().m_82490_(1.35));
        player.m_6021_(landing.f_82479_, target.m_20186_(), landing.f_82481_);
        player.f_19789_ = 0.0F;

        spawnParticles(level, WHITE_SLASH_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 34, 1.2, 0.65, 1.2, 0.04);
        spawnParticles(level, ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 4, 0.8, 0.25, 0.8, 0.0);

        List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(3.0), entity -> entity.m_6084_() && entity != player && !(entity instanceof Player));
        for (LivingEntity enemy : enemies) {
            enemy.m_6469_(player.m_269291_().m_269075_(player), enemy == target ? 5.0F : 3.0F);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    private static void spawnProjectileWake(ServerLevel level, Vec3 position, Vec3 motion) {
        Vec3 trail = motion.m_82556_() > 0.0001 ? motion.m_82541_().m_82490_(-0.55) : Vec3.f_82478_;
        for (int i = 0; i < 6; i++) {
            Vec3 point = position.m_82549_(trail.m_82490_(i));
            spawnParticles(level, WHITE_SLASH_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
        }
    }

    private static void pullNearbyItems(ServerPlayer player, double radius) {
        ServerLevel level = player.m_284548_();
        AABB area = player.m_20191_().m_82400_(radius);
        Vec3 center = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        for (ItemEntity item : level.m_6443_(ItemEntity.class, area, item -> item.m_6084_() && !item.m_32063_())) {
            Vec3 pull = center.m_82546_(item.m_20182_());
            double distance = Math.max(0.4, pull.m_82553_());
            item.m_20256_(item.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.12 / distance * radius)));
        }
    }

    private static void revealNearbyOres(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        int shown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-5, -3, -5), origin.m_7918_(5, 3, 5))) {
            if (shown >= 14) {
                return;
            }
            if (level.m_8055_(pos).m_204336_(Tags.Blocks.ORES)) {
                spawnParticles(level, RIFT_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5, 2, 0.18, 0.18, 0.18, 0.0);
                shown++;
            }
        }
    }

    private static void revealNearbyLogs(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        int shown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-6, -2, -6), origin.m_7918_(6, 4, 6))) {
            if (shown >= 18) {
                return;
            }
            if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5, 2, 0.2, 0.2, 0.2, 0.0);
                shown++;
            }
        }
    }

    private static void cutNearbyLogs(ServerLevel level, ServerPlayer player, BlockPos origin, int limit) {
        int broken = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-1, 0, -1), origin.m_7918_(1, 5, 1))) {
            if (broken >= limit) {
                return;
            }
            if (pos.equals(origin) || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            level.m_46953_(pos, true, player);
            spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 4, 0.25, 0.25, 0.25, 0.01);
            broken++;
        }
    }

    private static void growNearbyCrops(ServerLevel level, BlockPos origin, int radius, int limit) {
        int grown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 1, radius))) {
            if (grown >= limit) {
                return;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state) && level.f_46441_.m_188501_() < 0.45F) {
                level.m_7731_(pos, crop.m_52289_(Math.min(crop.m_7419_(), crop.m_52305_(state) + 1)), 2);
                spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, 4, 0.25, 0.1, 0.25, 0.01);
                grown++;
            }
        }
    }

    private static boolean nearNaturalBlock(ServerPlayer player, int radius) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 2, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13106_) || state.m_60734_() instanceof LeavesBlock || state.m_60734_() instanceof CropBlock) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts non-empty armor slots, 0 to 4.
     */
    private static int equippedArmorPieces(ServerPlayer player) {
        int pieces = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (!player.m_6844_(slot).m_41619_()) {
                pieces++;
            }
        }
        return pieces;
    }

    /**
     * Swords, axes, weapon-like names, or an attackDamage of 3 or more.
     */
    private static boolean isMeleeWeapon(ItemStack stack) {
        return isSword(stack) || isAxe(stack) || looksLikeWeapon(stack) || attackDamage(stack) >= 3.0;
    }

    /**
     * Flattens the look vector; when nearly vertical it rebuilds a direction from m_146908_
     * converted from degrees, then normalizes, so callers always get a horizontal unit vector.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.0001) {
            float yaw = player.m_146908_() * ((float) Math.PI / 180.0F);
            horizontal = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        }
        return horizontal.m_82541_();
    }

    /**
     * Stores the last accepted use under "last_tree_<key>" and refuses until cooldownTicks have
     * passed since then; each key has its own timer.
     */
    private static boolean canUseTreeCooldown(ServerPlayer player, String key, int cooldownTicks) {
        CompoundTag tag = skillsTag(player);
        String cooldownKey = "last_tree_" + key;
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(cooldownKey) + cooldownTicks > now) {
            return false;
        }
        tag.m_128356_(cooldownKey, now);
        return true;
    }

    private static void spawnParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count, double xSpread, double ySpread, double zSpread, double speed) {
        level.m_8767_(particle, x, y, z, count, xSpread, ySpread, zSpread, speed);
    }

    /**
     * Refreshes four flat modifiers from classBalanceFor, and zero amounts remove them. If the new
     * m_21233_ falls below m_21223_, the latter is clamped down to it.
     */
    private static void applyClassBalance(ServerPlayer player) {
        ClassBalance balance = classBalanceFor(player);
        setTransientModifier(player, Attributes.f_22276_, CLASS_HEALTH_BALANCE_ID, "Skills early class health balance", balance.maxHealth());
        setTransientModifier(player, Attributes.f_22284_, CLASS_ARMOR_BALANCE_ID, "Skills early class armor balance", balance.armor());
        setTransientModifier(player, Attributes.f_22285_, CLASS_TOUGHNESS_BALANCE_ID, "Skills early class toughness balance", balance.armorToughness());
        setTransientModifier(player, Attributes.f_22281_, CLASS_ATTACK_BALANCE_ID, "Skills early class attack balance", balance.attackDamage());
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static ClassBalance classBalanceFor(ServerPlayer player) {
        // Uses the higher of combat and defense. Example: level 14 gives 1 - 14/35 = 0.6, so the
        // first advancement yields -2.4, -0.6, -0.6 and 0; at 35 or above nothing applies. Only
        // the first of the three advancements the player has counts.
        int growthLevel = Math.max(getLevel(player, Skill.COMBAT), getLevel(player, Skill.DEFENSE));
        // Penalty fades out linearly until level 35
        double earlyFactor = Math.max(0.0, 1.0 - (Math.min(35, growthLevel) / 35.0));
        if (earlyFactor <= 0.0) {
            return ClassBalance.NONE;
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_titan")) {
            return new ClassBalance(-4.0 * earlyFactor, -1.0 * earlyFactor, -1.0 * earlyFactor, 0.0);
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_forgotten_knight")) {
            return new ClassBalance(-2.0 * earlyFactor, -0.5 * earlyFactor, -0.5 * earlyFactor, 0.0);
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_oni_slayer")) {
            return new ClassBalance(0.0, 0.0, 0.0, -0.25 * earlyFactor);
        }
        return ClassBalance.NONE;
    }

    /**
     * An id the server does not know gives false.
     */
    private static boolean hasAdvancement(ServerPlayer player, String id) {
        net.minecraft.advancements.Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void setTransientModifier(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, String name, double amount) {
        setTransientModifier(entity, attribute, uuid, name, amount, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Removes any modifier with this UUID, then adds a new one only when the amount's size is at
     * least 0.01; entities without the attribute are skipped. Repeated calls therefore replace
     * rather than stack.
     */
    private static void setTransientModifier(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        if (instance.m_22111_(uuid) != null) {
            instance.m_22120_(uuid);
        }
        if (Math.abs(amount) >= 0.01) {
            instance.m_22118_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    /**
     * Flat attribute deltas; NONE clears all four modifiers through the 0.01 threshold.
     */
    private record ClassBalance(double maxHealth, double armor, double armorToughness, double attackDamage) {
        private static final ClassBalance NONE = new ClassBalance(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Order for breaking and clicking blocks: config, the compatibility table, mining names, a
     * woodcutting requirement only when an axe-like item meets a log, farming names, hoe, shears
     * and fishing rod, then the tag. An axe used on stone thus falls through to the tag result,
     * which may be empty.
     */
    private static Optional<Requirement> requirementForBlockUse(ItemStack stack, BlockState state) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent()) {
            return configured;
        }

        Optional<Requirement> compat = compatibilityRequirement(stack);
        if (compat.isPresent()) {
            return compat;
        }

        Optional<Requirement> namedToolRequirement = namedToolRequirement(stack);
        if (namedToolRequirement.isPresent() && namedToolRequirement.get().skill == Skill.MINING) {
            return namedToolRequirement;
        }

        if ((isAxe(stack) || looksLikeAxeTool(stack) || looksLikeWoodcuttingTool(stack)) && state.m_204336_(BlockTags.f_13106_)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.WOODCUTTING, toolRequirement(stack)), stack));
        }
        if (namedToolRequirement.isPresent() && namedToolRequirement.get().skill == Skill.FARMING) {
            return namedToolRequirement;
        }
        if (isHoe(stack) || looksLikeFarmingTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.FARMING, secondaryToolRequirement(stack)), stack));
        }
        if (isShears(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.WOODCUTTING, Math.max(8, materialRequirement(stack))), stack));
        }
        if (isFishingRod(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.FARMING, Math.max(6, materialRequirement(stack))), stack));
        }

        return tagRequirement(stack);
    }

    /**
     * General item requirement, in order: config, compatibility table, dragon-mount armor exempt,
     * armor, shield/totem/elytra, named tools, swords and ranged weapons, tool classes, shears,
     * fishing rods, then combat or tag. The first match wins, so a tool name beats the weapon
     * checks.
     */
    private static Optional<Requirement> primaryRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent()) {
            return configured;
        }

        Optional<Requirement> compat = compatibilityRequirement(stack);
        if (compat.isPresent()) {
            return compat;
        }
        if (isDragonMountArmor(stack)) {
            return Optional.empty();
        }
        if (isArmor(stack)) {
            return armorRequirement(stack);
        }

        Optional<Requirement> defenseRequirement = defenseItemRequirement(stack);
        if (defenseRequirement.isPresent()) {
            return defenseRequirement;
        }

        Optional<Requirement> namedToolRequirement = namedToolRequirement(stack);
        if (namedToolRequirement.isPresent()) {
            return namedToolRequirement;
        }

        if (isSword(stack) || isRangedWeapon(stack)) {
            return isRangedWeapon(stack) ? rangedRequirement(stack) : combatRequirement(stack);
        }
        if (isPickaxe(stack) || looksLikePickaxeTool(stack) || looksLikeMiningTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.MINING, toolRequirement(stack)), stack));
        }
        if (isShovel(stack) || looksLikeShovelTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.MINING, secondaryToolRequirement(stack)), stack));
        }
        if (isAxe(stack) || looksLikeAxeTool(stack) || looksLikeWoodcuttingTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.WOODCUTTING, toolRequirement(stack)), stack));
        }
        if (isHoe(stack) || looksLikeFarmingTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.FARMING, secondaryToolRequirement(stack)), stack));
        }
        if (isShears(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.WOODCUTTING, Math.max(8, materialRequirement(stack))), stack));
        }
        if (isFishingRod(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.FARMING, Math.max(6, materialRequirement(stack))), stack));
        }

        Optional<Requirement> combat = combatRequirement(stack);
        return combat.isPresent() ? combat : tagRequirement(stack);
    }

    /**
     * Archery level is the higher of material and name levels, raised to an archery tag minimum.
     * Example: "diamond_crossbow" gives max(34, 18) = 34.
     */
    private static Optional<Requirement> rangedRequirement(ItemStack stack) {
        if (stack.m_41619_() || !isRangedWeapon(stack)) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent()) {
            return configured;
        }

        int byMaterial = materialRequirement(stack);
        int byName = rangedRequirementByName(idOf(stack));
        return Optional.of(withTagMinimum(new Requirement(Skill.ARCHERY, Math.max(byMaterial, byName)), stack));
    }

    /**
     * Only a configured archery requirement counts here; then fixed levels by item or id
     * substring, most specific first: 8, 12, 24, then 0 for anything else with "arrow" in its id.
     * Order matters because "spectral_arrow" also contains "arrow".
     */
    private static Optional<Requirement> projectileAmmoRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent() && configured.get().skill == Skill.ARCHERY) {
            return configured;
        }

        if (stack.m_150930_(Items.f_42737_) || containsAny(idOf(stack), "spectral_arrow")) {
            return Optional.of(new Requirement(Skill.ARCHERY, 8));
        }
        if (stack.m_150930_(Items.f_42738_) || containsAny(idOf(stack), "tipped_arrow")) {
            return Optional.of(new Requirement(Skill.ARCHERY, 12));
        }
        if (stack.m_150930_(Items.f_42688_) || containsAny(idOf(stack), "firework")) {
            return Optional.of(new Requirement(Skill.ARCHERY, 24));
        }
        if (stack.m_150930_(Items.f_42412_) || containsAny(idOf(stack), "arrow")) {
            return Optional.of(new Requirement(Skill.ARCHERY, 0));
        }

        return Optional.empty();
    }

    /**
     * Config wins; elytra need at least 48; otherwise the higher of material and stat levels, with
     * accessories at least 18, raised to a defense tag minimum. Example: an armor value of 6 with
     * toughness 2 gives 36 from stats.
     */
    private static Optional<Requirement> armorRequirement(ItemStack stack) {
        if (stack.m_41619_() || isDragonMountArmor(stack) || !isArmor(stack)) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent()) {
            return configured;
        }

        if (isElytra(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.DEFENSE, Math.max(48, materialRequirement(stack))), stack));
        }

        int byMaterial = materialRequirement(stack);
        int byStats;
        if (stack.m_41720_() instanceof ArmorItem armorItem) {
            byStats = armorRequirementByStats(armorItem.m_40404_(), armorToughness(stack));
        } else {
            byStats = armorRequirementByStats(maxArmorAttribute(stack), armorToughness(stack));
        }

        int accessoryMinimum = looksLikeAccessory(stack) ? 18 : 0;
        return Optional.of(withTagMinimum(new Requirement(Skill.DEFENSE, Math.max(accessoryMinimum, Math.max(byMaterial, byStats))), stack));
    }

    /**
     * Shields need at least 10, totems 42, elytra 48, or their material level when higher;
     * anything else falls back to a tag requirement.
     */
    private static Optional<Requirement> defenseItemRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent()) {
            return configured;
        }
        if (isShield(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.DEFENSE, Math.max(10, materialRequirement(stack))), stack));
        }
        if (isTotem(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.DEFENSE, Math.max(42, materialRequirement(stack))), stack));
        }
        if (isElytra(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.DEFENSE, Math.max(48, materialRequirement(stack))), stack));
        }
        return tagRequirement(stack);
    }

    /**
     * Configured combat requirement first, then fixed levels for specific items, then nothing for
     * non-combat tools or non-weapons. Ranged items defer to rangedRequirement (archery).
     * Otherwise the higher of material and damage levels, raised to a tag minimum. Example: path
     * "steel_sword" with attackDamage 6 gives max(18, 14) = 18.
     */
    private static Optional<Requirement> combatRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }

        Optional<Requirement> configured = configuredRequirement(stack);
        if (configured.isPresent() && configured.get().skill == Skill.COMBAT) {
            return configured;
        }

        Optional<Requirement> exact = exactCombatRequirement(stack);
        if (exact.isPresent()) {
            return exact;
        }

        if (usesNonCombatToolSkill(stack)) {
            return Optional.empty();
        }

        if (!isSword(stack) && !isAxe(stack) && !isRangedWeapon(stack) && !looksLikeWeapon(stack) && !(attackDamage(stack) >= 3.0)) {
            return Optional.empty();
        }

        if (isRangedWeapon(stack)) {
            return rangedRequirement(stack);
        }

        int byMaterial = materialRequirement(stack);
        int byDamage = combatRequirementByDamage(attackDamage(stack));
        return Optional.of(withTagMinimum(new Requirement(Skill.COMBAT, Math.max(byMaterial, byDamage)), stack));
    }

    /**
     * Tooltip list: the primary requirement, plus a combat one for axes, tridents, weapon names
     * and damage of 3 or more; addIfUseful drops level 0 and a second entry for a skill already
     * listed.
     */
    private static List<Requirement> displayRequirements(ItemStack stack) {
        List<Requirement> result = new ArrayList<>();
        primaryRequirement(stack).ifPresent(requirement -> addIfUseful(result, requirement));

        if (isAxe(stack)
            || looksLikeAxeTool(stack)
            || looksLikeWoodcuttingTool(stack)
            || stack.m_150930_(Items.f_42713_)
            || containsAny(pathOf(stack), "trident")
            || looksLikeWeapon(stack)
            || attackDamage(stack) >= 3.0) {
            combatRequirement(stack).ifPresent(requirement -> addIfUseful(result, requirement));
        }

        return result;
    }

    /**
     * Inserts after the second line; tooltips of one line or none get the lines at the end.
     */
    private static int requirementTooltipIndex(List<Component> tooltip) {
        if (tooltip.size() <= 1) {
            return tooltip.size();
        }
        return Math.min(2, tooltip.size());
    }

    /**
     * Direct config entries whose skill id does not resolve are ignored; negative levels become 0.
     */
    private static Optional<Requirement> configuredRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        return SkillsConfig.findDirectRequirement(stack)
            .flatMap(config -> skillById(config.skill()).map(skill -> new Requirement(skill, Math.max(0, config.level()))));
    }

    private static Optional<Requirement> tagRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        return SkillsConfig.findTagRequirement(stack)
            .flatMap(config -> skillById(config.skill()).map(skill -> new Requirement(skill, Math.max(0, config.level()))));
    }

    /**
     * A tag requirement only raises the level, and only for the same skill; a tag naming another
     * skill is ignored here.
     */
    private static Requirement withTagMinimum(Requirement dynamic, ItemStack stack) {
        Optional<Requirement> tag = tagRequirement(stack);
        if (tag.isPresent() && tag.get().skill == dynamic.skill && tag.get().level > dynamic.level) {
            return tag.get();
        }
        return dynamic;
    }

    /**
     * Pickaxe before shovel before hoe before axe, so an item matching several names takes the
     * first.
     */
    private static Optional<Requirement> namedToolRequirement(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        if (isPickaxe(stack) || looksLikePickaxeTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.MINING, toolRequirement(stack)), stack));
        }
        if (isShovel(stack) || looksLikeShovelTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.MINING, secondaryToolRequirement(stack)), stack));
        }
        if (isHoe(stack) || looksLikeFarmingTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.FARMING, secondaryToolRequirement(stack)), stack));
        }
        if (isAxe(stack) || looksLikeAxeTool(stack) || looksLikeWoodcuttingTool(stack)) {
            return Optional.of(withTagMinimum(new Requirement(Skill.WOODCUTTING, toolRequirement(stack)), stack));
        }
        return Optional.empty();
    }

    /**
     * Applies only to item ids from one namespace; all other items get nothing here.
     */
    private static Optional<Requirement> compatibilityRequirement(ItemStack stack) {
        String id = idOf(stack);
        if (id.startsWith("iceandfire:")) {
            return iceAndFireRequirement(stack);
        }
        return Optional.empty();
    }

    /**
     * Maps that namespace's paths by suffix: mount armor exempt, tool suffixes to their tool
     * levels, swords to the higher of material and damage levels; no tag minimum is applied on
     * this route.
     */
    private static Optional<Requirement> iceAndFireRequirement(ItemStack stack) {
        String path = pathOf(stack);
        if (path.startsWith("dragonarmor_")) {
            return Optional.empty();
        }
        if (path.endsWith("_pickaxe")) {
            return Optional.of(new Requirement(Skill.MINING, toolRequirement(stack)));
        }
        if (path.endsWith("_shovel")) {
            return Optional.of(new Requirement(Skill.MINING, secondaryToolRequirement(stack)));
        }
        if (path.endsWith("_hoe")) {
            return Optional.of(new Requirement(Skill.FARMING, secondaryToolRequirement(stack)));
        }
        if (path.endsWith("_axe")) {
            return Optional.of(new Requirement(Skill.WOODCUTTING, toolRequirement(stack)));
        }
        if (path.endsWith("_sword")) {
            int byMaterial = materialRequirement(stack);
            int byDamage = combatRequirementByDamage(attackDamage(stack));
            return Optional.of(new Requirement(Skill.COMBAT, Math.max(byMaterial, byDamage)));
        }
        return Optional.empty();
    }

    /**
     * Skips level 0 and any skill already listed, so the first entry for a skill wins.
     */
    private static void addIfUseful(List<Requirement> result, Requirement requirement) {
        if (requirement.level <= 0) {
            return;
        }
        for (Requirement existing : result) {
            if (existing.skill == requirement.skill) {
                return;
            }
        }
        result.add(requirement);
    }

    /**
     * Level by the TieredItem tier's m_6604_ value: 0 gives 0, 1 gives 4, 2 gives 15, 3 gives 34,
     * 4 gives 52, higher 70; the result is the higher of that and the material level, which alone
     * applies to untiered items.
     */
    private static int toolRequirement(ItemStack stack) {
        int byTier = 0;
        Item item = stack.m_41720_();
        if (item instanceof TieredItem tieredItem) {
            byTier = switch (tieredItem.m_43314_().m_6604_()) {
                case 0 -> 0;
                case 1 -> 4;
                case 2 -> 15;
                case 3 -> 34;
                case 4 -> 52;
                default -> 70;
            };
        }

        return Math.max(byTier, materialRequirement(stack));
    }

    /**
     * Lowers the tool level for shovels and hoes: 34 and up by 6 (8 for farming tools), 15-33 by
     * 3, 7-14 by 1 (2 for farming tools), 4-6 by 1, below 4 to 0. Example: a level-34 tool gives
     * 28 for a shovel and 26 for a hoe.
     */
    private static int secondaryToolRequirement(ItemStack stack) {
        int requirement = toolRequirement(stack);
        boolean farmingTool = isHoe(stack) || looksLikeFarmingTool(stack);
        if (requirement >= 52) {
            return Math.max(0, requirement - (farmingTool ? 8 : 6));
        }
        if (requirement >= 34) {
            return Math.max(0, requirement - (farmingTool ? 8 : 6));
        }
        if (requirement >= 15) {
            return Math.max(0, requirement - 3);
        }
        if (requirement >= 7) {
            return Math.max(0, requirement - (farmingTool ? 2 : 1));
        }
        if (requirement >= 4) {
            return Math.max(0, requirement - 1);
        }
        return 0;
    }

    /**
     * Substring tiers on the item path; the first matching group wins, so "dragonsteel" hits 75
     * before "dragon" could give 65. Examples: "iron_sword" 15, "stone_pickaxe" 4, "netherite_axe"
     * 65; no match gives 0.
     */
    private static int materialRequirement(ItemStack stack) {
        String id = pathOf(stack);
        if (containsAny(id, "legendary", "mythic", "void", "god", "awakened", "witherite", "ignitium", "cursium", "incinerator", "meat_shredder")) {
            return 80;
        }
        if (containsAny(id, "dragonsteel", "dragon_steel")) {
            return 75;
        }
        if (containsAny(id, "dragonbone", "dragon_bone")) {
            return 65;
        }
        if (containsAny(id, "dragon", "endgame", "ancient", "netherite", "aeternium", "gravitite", "valkyrie", "neptune", "phoenix", "fiery", "phantom", "yeti", "abyssal", "terrible", "three_bolt", "froststeel", "utherium", "forgotten", "terminite", "crystalite")) {
            return 65;
        }
        if (containsAny(id, "mythril", "ender", "star", "soul", "knightmetal", "steeleaf", "ironwood", "zanite", "cincinnasite", "ruby", "sculk", "prismarine", "enderium", "luminescent")) {
            return 45;
        }
        if (containsAny(id, "diamond", "obsidian", "crystal", "amethyst", "ender", "chorus", "thallasium")) {
            return 34;
        }
        if (containsAny(id, "steel")) {
            return 18;
        }
        if (containsAny(id, "iron", "cloggrum", "veridium")) {
            return 15;
        }
        if (containsAny(id, "chainmail")) {
            return 12;
        }
        if (containsAny(id, "bronze", "copper", "silver", "lead", "tin", "invar")) {
            return 7;
        }
        if (containsAny(id, "gold", "golden")) {
            return 7;
        }
        if (containsAny(id, "stone", "flint", "bone", "holystone")) {
            return 4;
        }
        if (containsAny(id, "wood", "wooden", "leather", "skyroot")) {
            return 0;
        }
        return 0;
    }

    /**
     * Fixed combat levels for specific items; a path containing "mace" gets 28 and is checked
     * between two of them.
     */
    private static Optional<Requirement> exactCombatRequirement(ItemStack stack) {
        if (stack.m_150930_(Items.f_42423_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 0));
        }
        if (stack.m_150930_(Items.f_42428_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 5));
        }
        if (stack.m_150930_(Items.f_42433_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 8));
        }
        if (stack.m_150930_(Items.f_42386_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 16));
        }
        if (stack.m_150930_(Items.f_42713_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 25));
        }
        String id = pathOf(stack);
        if (containsAny(id, "mace")) {
            return Optional.of(new Requirement(Skill.COMBAT, 28));
        }
        if (stack.m_150930_(Items.f_42391_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 35));
        }
        if (stack.m_150930_(Items.f_42396_)) {
            return Optional.of(new Requirement(Skill.COMBAT, 54));
        }
        return Optional.empty();
    }

    /**
     * Bands by attackDamage: up to 4.5 gives 0, up to 5.5 gives 4, 6.5 gives 14, 7.5 gives 32, 8.5
     * gives 50, 10 gives 60, 13 gives 70, above that 80.
     */
    private static int combatRequirementByDamage(double damage) {
        if (damage <= 4.5) {
            return 0;
        }
        if (damage <= 5.5) {
            return 4;
        }
        if (damage <= 6.5) {
            return 14;
        }
        if (damage <= 7.5) {
            return 32;
        }
        if (damage <= 8.5) {
            return 50;
        }
        if (damage <= 10.0) {
            return 60;
        }
        if (damage <= 13.0) {
            return 70;
        }
        return 80;
    }

    /**
     * The first matching group wins, and groups are not in level order: "heavy_crossbow" is 45
     * while "crossbow" is 18, and "longbow" is 45 rather than the 4 a plain bow name gives.
     */
    private static int rangedRequirementByName(String id) {
        if (containsAny(id, "longbow", "greatbow", "heavy_crossbow", "sniper", "rifle", "cannon", "legendary", "mythic", "dragonsteel", "dragon_steel")) {
            return 45;
        }
        if (containsAny(id, "spellbook", "spell_book", "grimoire", "tome", "focus", "scepter", "sceptre")) {
            return 35;
        }
        if (containsAny(id, "crossbow", "revolver", "pistol", "blaster", "staff", "wand", "blowgun")) {
            return 18;
        }
        if (containsAny(id, "trident", "javelin", "throwing_spear")) {
            return 28;
        }
        if (containsAny(id, "bow", "sling", "slingshot", "boomerang", "chakram", "dart", "throwing_knife")) {
            return 4;
        }
        return 0;
    }

    /**
     * Armor bands up to 3/5/6/8 give 0/12/18/36, above 8 gives 55; toughness of 2 or more lifts
     * the result to at least 36, 4 or more to 55.
     */
    private static int armorRequirementByStats(double armor, double toughness) {
        int requirement;
        if (armor <= 3.0) {
            requirement = 0;
        } else if (armor <= 5.0) {
            requirement = 12;
        } else if (armor <= 6.0) {
            requirement = 18;
        } else if (armor <= 8.0) {
            requirement = 36;
        } else {
            requirement = 55;
        }

        if (toughness >= 4.0) {
            requirement = Math.max(requirement, 55);
        } else if (toughness >= 3.0) {
            requirement = Math.max(requirement, 36);
        } else if (toughness >= 2.0) {
            requirement = Math.max(requirement, 36);
        }

        return requirement;
    }

    /**
     * Starts at 1.0 and adds the amount of each main-hand modifier for Attributes.f_22281_,
     * whatever its operation; any RuntimeException yields 1.0. Example: one modifier of 5 gives
     * 6.0.
     */
    private static double attackDamage(ItemStack stack) {
        try {
            Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
            double damage = 1.0;
            for (AttributeModifier modifier : modifiers.get(Attributes.f_22281_)) {
                damage += modifier.m_22218_();
            }
            return damage;
        } catch (RuntimeException ignored) {
            return 1.0;
        }
    }

    /**
     * Highest armor attribute sum over the four armor slots, so an item is rated by the slot where
     * it gives most.
     */
    private static double maxArmorAttribute(ItemStack stack) {
        double armor = 0.0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            armor = Math.max(armor, attributeAmount(stack, slot, Attributes.f_22284_));
        }
        return armor;
    }

    private static double armorToughness(ItemStack stack) {
        double toughness = 0.0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            toughness = Math.max(toughness, attributeAmount(stack, slot, Attributes.f_22285_));
        }
        return toughness;
    }

    private static double attributeAmount(ItemStack stack, EquipmentSlot slot, Attribute attribute) {
        try {
            double total = 0.0;
            for (AttributeModifier modifier : stack.m_41638_(slot).get(attribute)) {
                total += modifier.m_22218_();
            }
            return total;
        } catch (RuntimeException ignored) {
            return 0.0;
        }
    }

    /**
     * Weapon-like names count as swords, so spears, maces and the like take the sword paths.
     */
    private static boolean isSword(ItemStack stack) {
        return looksLikeWeapon(stack)
                || stack.m_41720_() instanceof SwordItem
                || safeIs(stack, ItemTags.f_271388_);
    }

    /**
     * Passes on the path, the item class, a vanilla or Forge tag, or the class name; tag tests go
     * through safeIs.
     */
    private static boolean isPickaxe(ItemStack stack) {
        return looksLikePickaxeTool(stack)
                || stack.m_41720_() instanceof PickaxeItem
                || safeIs(stack, ItemTags.f_271360_)
                || safeIs(stack, FORGE_PICKAXES)
                || classNameContains(stack, "pickaxe", "pick_axe");
    }

    private static boolean isAxe(ItemStack stack) {
        return looksLikeAxeTool(stack)
                || stack.m_41720_() instanceof AxeItem
                || safeIs(stack, ItemTags.f_271207_)
                || safeIs(stack, FORGE_AXES)
                || classNameContains(stack, "axeitem", "axe_item", ".axe");
    }

    private static boolean isShovel(ItemStack stack) {
        return looksLikeShovelTool(stack)
                || stack.m_41720_() instanceof ShovelItem
                || safeIs(stack, ItemTags.f_271138_)
                || safeIs(stack, FORGE_SHOVELS)
                || classNameContains(stack, "shovel", "spade");
    }

    private static boolean isHoe(ItemStack stack) {
        return looksLikeFarmingTool(stack)
                || stack.m_41720_() instanceof HoeItem
                || safeIs(stack, ItemTags.f_271298_)
                || safeIs(stack, FORGE_HOES)
                || classNameContains(stack, "hoeitem", "hoe_item", ".hoe");
    }

    /**
     * Dragon-mount armor is excluded; otherwise an ArmorItem, any armor attribute, or any listed
     * path substring qualifies.
     */
    private static boolean isArmor(ItemStack stack) {
        if (isDragonMountArmor(stack)) {
            return false;
        }
        return stack.m_41720_() instanceof ArmorItem
                || maxArmorAttribute(stack) > 0.0
                || containsAny(pathOf(stack),
                "helmet",
                "chestplate",
                "leggings",
                "boots",
                "armor",
        "gloves",
        "gauntlet",
        "mask",
        "hood",
        "crown",
        "tiara",
                        "heaume",
                        "brigantine",
                        "suit",
                        "robe",
                        "cloak",
        "cape",
        "ring",
        "pendant",
        "amulet",
        "necklace",
        "belt",
                "bracer");
    }

    /**
     * Every id with this prefix is exempt from armor and primary requirements.
     */
    private static boolean isDragonMountArmor(ItemStack stack) {
        return idOf(stack).startsWith("iceandfire:dragonarmor_");
    }

    private static boolean isShield(ItemStack stack) {
        return stack.m_150930_(Items.f_42740_)
                || containsAny(idOf(stack), "shield");
    }

    private static boolean isTotem(ItemStack stack) {
        return stack.m_150930_(Items.f_42747_)
                || containsAny(idOf(stack), "totem");
    }

    private static boolean isElytra(ItemStack stack) {
        return stack.m_150930_(Items.f_42741_)
                || containsAny(idOf(stack), "elytra");
    }

    private static boolean isShears(ItemStack stack) {
        return stack.m_150930_(Items.f_42574_)
                || containsAny(idOf(stack), "shears");
    }

    private static boolean isFishingRod(ItemStack stack) {
        return stack.m_150930_(Items.f_42523_)
                || containsAny(idOf(stack), "fishing_rod", "fishingrod");
    }

    private static boolean isFlintAndSteel(ItemStack stack) {
        return stack.m_150930_(Items.f_42409_)
                || containsAny(idOf(stack), "flint_and_steel", "firestarter");
    }

    private static boolean isArmorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD
                || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS
                || slot == EquipmentSlot.FEET;
    }

    /**
     * Three specific items or any listed path substring, except paths containing "bowl" or
     * "gunpowder", which would otherwise match "bow" and "gun".
     */
    private static boolean isRangedWeapon(ItemStack stack) {
        return stack.m_150930_(Items.f_42411_)
                || stack.m_150930_(Items.f_42717_)
                || stack.m_150930_(Items.f_42713_)
                || containsAny(pathOf(stack),
                "bow",
                "crossbow",
                "trident",
                "javelin",
                "throwing_spear",
                "throwing_knife",
                "staff",
                "wand",
                "spellbook",
                "spell_book",
                "grimoire",
                "tome",
                "focus",
                "scepter",
                "sceptre",
                "gun",
                "rifle",
                "pistol",
                "revolver",
                "blaster",
                "cannon",
                "sling",
                "slingshot",
                "boomerang",
                "chakram",
                "dart",
                "blowgun") && !containsAny(pathOf(stack), "bowl", "gunpowder");
    }

    /**
     * Axes and non-combat tools are excluded even when they would pass the weapon tests below.
     */
    private static boolean isCloneWeaponCandidate(ItemStack stack) {
        if (stack.m_41619_() || usesNonCombatToolSkill(stack) || isAxe(stack)) {
            return false;
        }
        return isSword(stack)
                || isRangedWeapon(stack)
                || looksLikeWeapon(stack)
                || attackDamage(stack) >= 3.0;
    }

    /**
     * Players and clones never count; other entities count when they implement Enemy or their
     * type's category is MONSTER.
     */
    private static boolean isHostileCloneTarget(LivingEntity entity) {
        return !(entity instanceof Player)
                && !(entity instanceof PlayerCloneEntity)
                && (entity instanceof Enemy
                || entity.m_6095_().m_20674_() == MobCategory.MONSTER);
    }

    /**
     * Plain substring tests on the path: any of these words anywhere counts.
     */
    private static boolean looksLikeWeapon(ItemStack stack) {
        return containsAny(pathOf(stack),
                "sword",
                "greatsword",
                "longsword",
                "shortsword",
                "broadsword",
                "claymore",
                "blade",
                "twinblade",
                "twin_blade",
                "dagger",
                "knife",
                "mace",
                "hammer",
                "greathammer",
                "great_hammer",
                "warhammer",
                "katana",
                "scythe",
                "rapier",
                "saber",
                "sabre",
                "scimitar",
                "cutlass",
                "machete",
                "spear",
                "lance",
                "pike",
                "glaive",
                "halberd",
                "battleaxe",
                "war_axe",
                "axe_of",
                "chakram",
                "boomerang",
                "whip",
                "club",
                "flail",
                "fang",
                "divider",
                "shredder");
    }

    private static boolean looksLikeMiningTool(ItemStack stack) {
        return containsAny(pathOf(stack),
                "drill",
                "excavator",
                "paxel",
                "multi_tool",
                "multitool",
                "smith_hammer",
                "smithing_hammer",
                "infernal_forge",
                "void_forge",
                "brontes");
    }

    /**
     * Besides "pickaxe" or "pick_axe", paths ending in "_pick" or containing "_pick_" count.
     */
    private static boolean looksLikePickaxeTool(ItemStack stack) {
        String path = pathOf(stack);
        return containsAny(path, "pickaxe", "pick_axe")
                || path.endsWith("_pick")
                || path.contains("_pick_");
    }

    private static boolean looksLikeShovelTool(ItemStack stack) {
        String path = pathOf(stack);
        return containsAny(path, "shovel", "spade")
                || path.endsWith("_digging_tool");
    }

    private static boolean looksLikeAxeTool(ItemStack stack) {
        String path = pathOf(stack);
        return path.endsWith("_axe")
                || path.contains("_axe_")
                || path.startsWith("axe_");
    }

    private static boolean looksLikeWoodcuttingTool(ItemStack stack) {
        return containsAny(pathOf(stack),
                "hatchet",
                "woodcutter",
                "wood_cutter",
                "lumber_axe",
                "tree_axe",
                "saw");
    }

    private static boolean looksLikeFarmingTool(ItemStack stack) {
        String path = pathOf(stack);
        return path.endsWith("_hoe")
                || path.contains("_hoe_")
                || path.startsWith("hoe_")
                || containsAny(path, "mattock", "cultivator", "sickle");
    }

    /**
     * A tag test that throws a RuntimeException counts as false.
     */
    private static boolean safeIs(ItemStack stack, TagKey<Item> tag) {
        try {
            return stack.m_204117_(tag);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Lower-cases the full class name with Locale.ROOT before the substring tests.
     */
    private static boolean classNameContains(ItemStack stack, String... needles) {
        String className = stack.m_41720_().getClass().getName().toLowerCase(Locale.ROOT);
        return containsAny(className, needles);
    }

    private static TagKey<Item> itemTag(String id) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
    }

    private static boolean looksLikeAccessory(ItemStack stack) {
        return containsAny(pathOf(stack),
                "ring",
                "pendant",
                "amulet",
                "necklace",
                "belt",
                "bracer",
                "bracelet",
                "cloak",
                "cape");
    }

    private static boolean usesNonCombatToolSkill(ItemStack stack) {
        return isPickaxe(stack)
                || isShovel(stack)
                || isHoe(stack)
                || isShears(stack)
                || isFishingRod(stack)
                || isFlintAndSteel(stack)
                || looksLikePickaxeTool(stack)
                || looksLikeShovelTool(stack)
                || looksLikeMiningTool(stack)
                || looksLikeFarmingTool(stack);
    }

    /**
     * For the global loot modifier: disabled config or a null id give nothing, and only chest
     * tables without end-game or boss keywords get a themed bottle. Example:
     * "minecraft:chests/simple_dungeon" hits "dungeon" and gives the combat bottle at 0.015 times
     * the config multiplier.
     */
    private static BottleLootChoice skillBottleLootChoice(ResourceLocation lootTable) {
        if (lootTable == null || !SkillsConfig.skillBottleLootEnabled) {
            return null;
        }

        String namespace = lootTable.m_135827_().toLowerCase(Locale.ROOT);
        String path = lootTable.m_135815_().toLowerCase(Locale.ROOT);
        String key = namespace + ":" + path;

        // Boss and end-game chests never receive random skill bottles
        if (!isChestLootTable(path) || containsAny(key, "end_city", "dragon", "wither", "boss_reward", "final_boss")) {
            return null;
        }

        return themedSkillBottleLootChoice(key);
    }

    /**
     * Only eligible chests: end city gives the archery bottle, treasure keys the defense bottle,
     * others the themed bottle or else the mining bottle. tryAddSeekerBottle takes only the item
     * and rolls the seeker stat itself.
     */
    private static BottleLootChoice seekerBottleLootChoice(ResourceLocation lootTable) {
        if (lootTable == null || !SkillsConfig.skillBottleLootEnabled) {
            return null;
        }

        String namespace = lootTable.m_135827_().toLowerCase(Locale.ROOT);
        String path = lootTable.m_135815_().toLowerCase(Locale.ROOT);
        String key = namespace + ":" + path;

        if (!isChestLootTable(path) || !isSeekerEligibleChest(key)) {
            return null;
        }

        if (containsAny(key, "end_city")) {
            return bottleLoot(ARCHERY_SKILL_BOTTLE, 0.0F);
        }

        if (containsAny(key, "buried_treasure", "shipwreck_treasure", "treasure")) {
            return bottleLoot(DEFENSE_SKILL_BOTTLE, 0.0F);
        }

        BottleLootChoice themed = themedSkillBottleLootChoice(key);
        return themed != null ? themed : bottleLoot(MINING_SKILL_BOTTLE, 0.0F);
    }

    /**
     * Substring test on the full key, so any table id containing one of these names is eligible.
     */
    private static boolean isSeekerEligibleChest(String key) {
        return containsAny(key,
                "abandoned_mineshaft",
                "mineshaft",
                "end_city",
                "stronghold",
                "ancient_city",
                "buried_treasure",
                "shipwreck_treasure",
                "simple_dungeon",
                "trial_chambers",
                "bastion",
                "nether_bridge");
    }

    /**
     * Drops the namespace, then tests keyword groups in a fixed order: archery, defense,
     * woodcutting, mining, combat, farming. The first match wins: "chests/village/village_armorer"
     * hits "armorer" and gives defense before "village" could give farming.
     */
    private static BottleLootChoice themedSkillBottleLootChoice(String key) {
        key = key.substring(key.indexOf(':') + 1);
        if (containsAny(key, "fletcher", "archer", "archery", "bow", "hunter")) {
            return bottleLoot(ARCHERY_SKILL_BOTTLE, 0.014F);
        }
        if (containsAny(key, "armorer", "armourer", "armor", "armory", "bastion", "fortress", "stronghold", "castle", "keep")) {
            return bottleLoot(DEFENSE_SKILL_BOTTLE, 0.014F);
        }
        if (containsAny(key, "cartographer", "lumber", "woodland", "treehouse", "forest", "woodcutter", "sawmill")) {
            return bottleLoot(WOODCUTTING_SKILL_BOTTLE, 0.013F);
        }
        if (containsAny(key, "toolsmith", "mason", "mine", "mineshaft", "quarry", "ore", "underground", "cave")) {
            return bottleLoot(MINING_SKILL_BOTTLE, 0.016F);
        }
        if (containsAny(key, "weaponsmith", "weapon", "dungeon", "tower", "crypt", "catacomb", "grave", "graveyard", "citadel", "palace", "ruin", "labyrinth", "battle", "combat", "monster", "bandit", "pillager")) {
            return bottleLoot(COMBAT_SKILL_BOTTLE, 0.015F);
        }
        if (containsAny(key, "farmer", "farm", "field", "crop", "barn", "stable", "windmill", "village")) {
            return bottleLoot(FARMING_SKILL_BOTTLE, 0.012F);
        }
        return null;
    }

    /**
     * Any path containing "chest" passes, which already covers the two more specific tests.
     */
    private static boolean isChestLootTable(String path) {
        return path.startsWith("chests/")
                || path.contains("/chests/")
                || path.contains("chest");
    }

    /**
     * Scales the base chance by the config multiplier, floored at 0. Example: 0.014 with a
     * multiplier of 2 gives 0.028.
     */
    private static BottleLootChoice bottleLoot(RegistryObject<Item> item, float chance) {
        float adjustedChance = (float) Math.max(0.0, chance * SkillsConfig.skillBottleLootChanceMultiplier);
        return new BottleLootChoice(item, adjustedChance);
    }

    private static boolean containsSkillBottle(List<ItemStack> loot) {
        for (ItemStack stack : loot) {
            if (isSkillBottle(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every slot; a container already holding any skill bottle gets no second one.
     */
    private static boolean containsSkillBottle(RandomizableContainerBlockEntity container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (isSkillBottle(container.m_8020_(slot))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSkillBottle(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (RegistryObject<Item> bottle : SKILL_BOTTLES) {
            if (stack.m_41720_() == bottle.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grows by one the first stack that ItemStack.m_150942_ accepts and that is below its
     * m_41741_; otherwise places the stack in a random empty slot. Returns false when the
     * container has neither.
     */
    private static boolean insertIntoContainer(RandomizableContainerBlockEntity container, ItemStack stack, RandomSource random) {
        List<Integer> emptySlots = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            if (existing.m_41619_()) {
                emptySlots.add(slot);
            } else if (ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_()) {
                existing.m_41769_(1);
                return true;
            }
        }

        if (emptySlots.isEmpty()) {
            return false;
        }

        container.m_6836_(emptySlots.get(random.m_188503_(emptySlots.size())), stack);
        return true;
    }

    /**
     * Plain String.contains for each needle; no word boundaries.
     */
    private static boolean containsAny(String text, String... needles) {
        for (String needle : needles) {
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Part after the first colon of idOf, so name tests ignore the namespace.
     */
    private static String pathOf(ItemStack stack) {
        String id = idOf(stack);
        int split = id.indexOf(':');
        return split >= 0 ? id.substring(split + 1) : id;
    }

    /**
     * Tries the Forge registry, then the vanilla one; returns the lower-cased full id, or an empty
     * string when neither knows the item.
     */
    private static String idOf(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        }
        return id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
    }

    private static String idOf(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) {
            id = BuiltInRegistries.f_256975_.m_7981_(block);
        }
        return id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Usable item that adds SkillsConfig.skillBottleLevels levels to its bound skill.
     */
    private static class SkillBottleItem extends Item {
        private final Skill skill;

        private SkillBottleItem(Skill skill, Item.Properties properties) {
            super(properties);
            this.skill = skill;
        }

        /**
         * On the side where f_46443_ is true it returns at once. On the server,
         * addLevelBottleLevel decides: a skill at max level keeps the bottle, otherwise one is
         * consumed unless the f_35937_ flag is set and a sound plays.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level.f_46443_) {
                return InteractionResultHolder.m_19092_(stack, true);
            }

            if (player instanceof ServerPlayer serverPlayer) {
                if (!addLevelBottleLevel(serverPlayer, skill)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                if (!serverPlayer.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                serverPlayer.m_5496_(SoundEvents.f_12275_, 0.8F, 1.25F);
                return InteractionResultHolder.m_19092_(stack, false);
            }
            return InteractionResultHolder.m_19098_(stack);
        }

        /**
         * Three fixed lines: which skill the bottle raises, a point line and an XP line.
         */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(tc("tooltip.skills.bottle.level", skillNameComponent(skill)).m_130940_(ChatFormatting.GRAY));
            tooltip.add(tc("tooltip.skills.bottle.point").m_130940_(ChatFormatting.GOLD));
            tooltip.add(tc("tooltip.skills.bottle.ignore_xp").m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    /**
     * Global loot modifier that may add one skill bottle to chest loot; its codec only carries the
     * base conditions.
     */
    private static class SkillBottleChestLootModifier extends LootModifier {
        private static final Codec<SkillBottleChestLootModifier> CODEC = RecordCodecBuilder.create(instance ->
                codecStart(instance).apply(instance, SkillBottleChestLootModifier::new));

        private SkillBottleChestLootModifier(LootItemCondition[] conditions) {
            super(conditions);
        }

        /**
         * Looks up the themed bottle for the queried table, leaves loot that already has a bottle
         * alone, then one float roll from the loot context's random against the choice's chance
         * adds a single bottle.
         */
        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
            BottleLootChoice choice = skillBottleLootChoice(context.getQueriedLootTableId());
            if (choice == null || containsSkillBottle(generatedLoot)) {
                return generatedLoot;
            }

            RandomSource random = context.m_230907_();
            if (random.m_188501_() < choice.chance()) {
                generatedLoot.add(new ItemStack(choice.item().get(), 1));
            }
            return generatedLoot;
        }

        /**
         * Returns the codec registered as "skill_bottle_chest_loot", matching the one in
         * SKILL_BOTTLE_CHEST_LOOT.
         */
        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
            return SKILL_BOTTLE_CHEST_LOOT.get();
        }
    }
    
}

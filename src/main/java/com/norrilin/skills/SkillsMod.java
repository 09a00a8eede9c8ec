package com.norrilin.skills;
import com.norrilin.skills.entity.PlayerCloneEntity;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;
import org.slf4j.Logger;

@Mod(SkillsMod.MODID)
public class SkillsMod {
    
    private enum Skill {
        
        COMBAT("combat", "Combat"),
        ARCHERY("archery", "Archery"),
        MINING("mining", "Mining"),
        WOODCUTTING("woodcutting", "Woodcutting"),
        FARMING("farming", "Farming"),
        DEFENSE("defense", "Defense");
        
        private final String id;
        private final String name;
        
        Skill(String id, String name) {
            this.id = id;
            this.name = name;
        }
        
        private String levelKey() {
            return id + "_level";
        }
        
        private String xpKey() {
            return id + "_xp";
        }
        
        private String translationKey() {
            return "skill." + SkillsMod.MODID + "." + id;
        }
    }
    
    public static final String MODID = "skills";
    
    private static final int DEFAULT_MAX_LEVEL = 100;
    
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);
    private static final RegistryObject<Item> COMBAT_SKILL_BOTTLE = registerSkillBottle(Skill.COMBAT);
    private static final RegistryObject<Item> ARCHERY_SKILL_BOTTLE = registerSkillBottle(Skill.ARCHERY);
    private static final RegistryObject<Item> MINING_SKILL_BOTTLE = registerSkillBottle(Skill.MINING);
    private static final RegistryObject<Item> WOODCUTTING_SKILL_BOTTLE = registerSkillBottle(Skill.WOODCUTTING);
    private static final RegistryObject<Item> FARMING_SKILL_BOTTLE = registerSkillBottle(Skill.FARMING);
    private static final RegistryObject<Item> DEFENSE_SKILL_BOTTLE = registerSkillBottle(Skill.DEFENSE);
    private static final RegistryObject<Codec<? extends IGlobalLootModifier>> SKILL_BOTTLE_CHEST_LOOT =
            LOOT_MODIFIERS.register("skill_bottle_chest_loot", () -> SkillBottleChestLootModifier.CODEC);

    public static final RegistryObject<EntityType<PlayerCloneEntity>> PLAYER_CLONE =
            ENTITY_TYPES.register("player_clone", () -> EntityType.Builder.<PlayerCloneEntity>m_20704_(PlayerCloneEntity::new,
                            MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(new ResourceLocation(MODID, "player_clone").toString()));
    private static final List<RegistryObject<Item>> SKILL_BOTTLES = List.of(
            COMBAT_SKILL_BOTTLE,
            ARCHERY_SKILL_BOTTLE,
            MINING_SKILL_BOTTLE,
            WOODCUTTING_SKILL_BOTTLE,
            FARMING_SKILL_BOTTLE,
            DEFENSE_SKILL_BOTTLE
    );

    private static final Logger LOGGER = LogUtils.getLogger();
    
    private static final String DATA_KEY = "Skills";
    private static final String TREE_UNLOCKED_KEY = "tree_unlocked_mask";
    private static final String TREE_UNLOCKED_EXTRA_KEY = "tree_unlocked_mask_extra";
    private static final String SEEKER_LOOT_MARKER = MODID + "_seeker_bottle_rolled";
    private static final String FOOD_BONUS_KEY = "SkillsFoodBonus";
    private static final String FOOD_EXTRA_NUTRITION_KEY = "SkillsFoodExtraNutrition";
    private static final double FORGE_DURABILITY_PROC_CHANCE = 0.25D;
    private static final int PENDING_ITEM_BONUS_TICKS = 40;
    
    private static final Map<UUID, List<PendingItemBonus>> PENDING_ITEM_BONUSES = new HashMap<>();
    
    private static final String SKILL_POINTS_KEY = "skill_points";
    private static final String SKILL_POINTS_EARNED_KEY = "skill_points_earned";
    private static final String SKILL_POINTS_BOUGHT_KEY = "skill_points_bought";
    private static final int TREE_POINT_BUY_BASE_XP = 50;
    private static final int TREE_POINT_BUY_STEP_XP = 25;
    private static final int TREE_POINT_BUY_MAX_XP = 500;
    private static final int TREE_BASIC_COUNT = 18;
    private static final int TREE_COMBO_COUNT = 5;
    private static final int TREE_STAT_START = TREE_BASIC_COUNT + TREE_COMBO_COUNT;
    private static final int TREE_STAT_TYPE_COUNT = 8;
    private static final int TREE_STAT_RANK_COUNT = 7;
    private static final int TREE_STAT_GRAY_RANK_COUNT = 5;
    private static final int TREE_STAT_NODE_COUNT = TREE_STAT_TYPE_COUNT * TREE_STAT_RANK_COUNT;
    // Extra nodes follow the stat grid.
    private static final int TREE_EXTRA_START = TREE_STAT_START + TREE_STAT_NODE_COUNT;
    private static final int TREE_EXTRA_NODE_COUNT = 21;
    private static final int TREE_NODE_COUNT = TREE_EXTRA_START + TREE_EXTRA_NODE_COUNT;
    private static final int TREE_STAT_SPEED = 0;
    private static final int TREE_STAT_MINING = 1;
    private static final int TREE_STAT_DAMAGE = 2;
    private static final int TREE_STAT_LUCK = 3;
    private static final int TREE_STAT_MOB_DROP = 4;
    private static final int TREE_STAT_SEEKER = 5;
    private static final int TREE_STAT_FORGE = 6;
    private static final int TREE_STAT_COOKING = 7;
    private static final int[] TREE_LEVEL_REQUIREMENT_STEPS = new int[] {0, 5, 10, 16, 23, 30, 40, 50};
    private static final int TREE_CENTER_NODE = 0;
    private static final int[] TREE_BASIC_COSTS = new int[] {1, 2, 2};
    private static final int TREE_COMBO_COST = 3;
    private static final int TREE_STAT_GRAY_COST = 1;
    private static final int TREE_STAT_GOLD_COST = 2;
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
            {3},
            {0, 5},
            {0, 5},
            {3, 4}
    };
    private static final int[][] TREE_NODE_PARENTS = buildTreeNodeParents();
    private static final int TREE_COMBAT_INSTINCT = 0;
    private static final int TREE_COMBAT_BLADE_RIFT = 1;
    private static final int TREE_COMBAT_DASH = 2;
    private static final int TREE_ARCHERY_EAGLE_EYE = 3;
    private static final int TREE_ARCHERY_HOMING_ARROW = 4;
    private static final int TREE_ARCHERY_HUNTER_MARK = 5;
    private static final int TREE_MINING_ORE_SENSE = 6;
    private static final int TREE_MINING_MINER_STRIKE = 7;
    private static final int TREE_MINING_MOUNTAIN_MAGNET = 8;
    private static final int TREE_WOODCUTTING_FOREST_HEARING = 9;
    private static final int TREE_WOODCUTTING_ROOT_CUT = 10;
    private static final int TREE_WOODCUTTING_FOREST_SPIRIT = 11;
    private static final int TREE_FARMING_EXPERT_FARMER = 12;
    private static final int TREE_FARMING_LIVING_SOIL = 13;
    private static final int TREE_FARMING_FAST_HARVEST = 14;
    private static final int TREE_DEFENSE_STURDY_ARMOR = 15;
    private static final int TREE_DEFENSE_GUARD_STANCE = 16;
    private static final int TREE_DEFENSE_REFLECTING_SHIELD = 17;
    private static final int TREE_COMBO_BATTLE_WHIRLWIND = 18;
    private static final int TREE_COMBO_BERSERKER_AXE = 19;
    private static final int TREE_COMBO_KNIGHTLY_BREAKTHROUGH = 20;
    private static final int TREE_COMBO_SOUL_CLONE = 21;
    private static final int TREE_COMBO_WILD_GARDEN = 22;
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
    private static final String LIGHT_STEP_APPLIED_KEY = "tree_light_step_applied";
    private static final String LIGHT_STEP_PREVIOUS_KEY = "tree_light_step_previous";
    private static final float LIGHT_STEP_HEIGHT = 1.1F;
    private static final String DANGER_WARN_COOLDOWN_KEY = "tree_danger_instinct_warn_cooldown";
    private static final String DANGER_HIT_COOLDOWN_KEY = "tree_danger_instinct_hit_cooldown";
    private static final String COMBAT_FRENZY_KILLS_KEY = "tree_combat_frenzy_kills";
    private static final String COMBAT_FRENZY_WINDOW_KEY = "tree_combat_frenzy_window";
    private static final String COMBAT_FRENZY_COOLDOWN_KEY = "tree_combat_frenzy_cooldown";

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

    private static MutableComponent tc(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static Component skillNameComponent(Skill skill) {
        return tc(skill.translationKey());
    }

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
    private static final DustParticleOptions WHITE_SLASH_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.0F);
    private static final DustParticleOptions GREEN_DUST =
            new DustParticleOptions(new Vector3f(0.25F, 0.95F, 0.18F), 1.0F);
    private static final UUID CLASS_HEALTH_BALANCE_ID = UUID.fromString("5b846eaa-5e3f-4f50-bd30-b68c20a0c571");
    private static final UUID CLASS_ARMOR_BALANCE_ID = UUID.fromString("416139b9-f25f-45f5-9fdd-7f3d1ce4a899");
    private static final UUID CLASS_TOUGHNESS_BALANCE_ID = UUID.fromString("b97d0561-0fd2-4cc3-8e3a-6a1e6c0db9e7");
    private static final UUID CLASS_ATTACK_BALANCE_ID = UUID.fromString("ded1f3b9-97b3-42a0-b0bf-5a6aa7e1526e");
    private static final UUID TREE_SPEED_STAT_ID = UUID.fromString("1251a642-0f70-46e7-a63c-b6cb9950cc59");
    private static final UUID TREE_LUCK_STAT_ID = UUID.fromString("03024cb4-ae70-4033-9c96-87af5845c321");
    private static final TagKey<Item> FORGE_PICKAXES = itemTag("forge:tools/pickaxes");
    private static final TagKey<Item> FORGE_AXES = itemTag("forge:tools/axes");
    private static final TagKey<Item> FORGE_SHOVELS = itemTag("forge:tools/shovels");
    private static final TagKey<Item> FORGE_HOES = itemTag("forge:tools/hoes");
    
    private static final class PendingItemBonus {
        private final ResourceLocation itemId;
        private final int forgeExtra;
        private final int foodExtra;
        private int delayTicks = 1;
        private int attemptsLeft = PENDING_ITEM_BONUS_TICKS;
        
        private PendingItemBonus(ItemStack stack, int forgeExtra, int foodExtra) {
            this.itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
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
        SkillsNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
        validateTreeDefinition();
        LOGGER.info("Skills loaded");
    }
    
}

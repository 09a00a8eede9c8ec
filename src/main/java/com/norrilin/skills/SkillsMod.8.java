package com.norrilin.skills;
import com.norrilin.skills.entity.PlayerCloneEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("skills")
public class SkillsMod {

    private static final RegistryObject<Item> COMBAT_SKILL_BOTTLE = registerSkillBottle(Skill.COMBAT);
    private static final RegistryObject<Item> ARCHERY_SKILL_BOTTLE = registerSkillBottle(Skill.ARCHERY);
    private static final RegistryObject<Item> MINING_SKILL_BOTTLE = registerSkillBottle(Skill.MINING);
    private static final RegistryObject<Item> WOODCUTTING_SKILL_BOTTLE = registerSkillBottle(Skill.WOODCUTTING);
    private static final RegistryObject<Item> FARMING_SKILL_BOTTLE = registerSkillBottle(Skill.FARMING);
    private static final RegistryObject<Item> DEFENSE_SKILL_BOTTLE = registerSkillBottle(Skill.DEFENSE);
    private static final RegistryObject<Codec<? extends IGlobalLootModifier>> SKILL_BOTTLE_CHEST_LOOT =
            SkillsMod.LOOT_MODIFIERS.register("skill_bottle_chest_loot", () -> SkillBottleChestLootModifier.CODEC);

    private static final TagKey<Item> FORGE_PICKAXES = itemTag("forge:tools/pickaxes");
    private static final TagKey<Item> FORGE_AXES = itemTag("forge:tools/axes");
    private static final TagKey<Item> FORGE_SHOVELS = itemTag("forge:tools/shovels");
    private static final TagKey<Item> FORGE_HOES = itemTag("forge:tools/hoes");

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
            return this.id + "_level";
        }

        private String xpKey() {
            return this.id + "_xp";
        }

        private String translationKey() {
            return "skill.skills." + this.id;
        }
    }

    private record Requirement(Skill skill, int level) {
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

    private static boolean isSword(ItemStack stack) {
        return looksLikeWeapon(stack)
                || stack.m_41720_() instanceof SwordItem
                || safeIs(stack, ItemTags.f_271388_);
    }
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
                "blowgun");
    }

    private static boolean isCloneWeaponCandidate(ItemStack stack) {
        if (stack.m_41619_() || usesNonCombatToolSkill(stack) || isAxe(stack)) {
            return false;
        }
        return isSword(stack)
                || isRangedWeapon(stack)
                || looksLikeWeapon(stack)
                || attackDamage(stack) >= 3.0;
    }

    private static boolean isHostileCloneTarget(LivingEntity entity) {
        return !(entity instanceof Player)
                && !(entity instanceof PlayerCloneEntity)
                && (entity instanceof Enemy
                || entity.m_6095_().m_20674_() == MobCategory.MONSTER);
    }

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

    private static boolean safeIs(ItemStack stack, TagKey<Item> tag) {
        try {
            return stack.m_204117_(tag);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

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

    private static BottleLootChoice themedSkillBottleLootChoice(String key) {
        if (containsAny(key, "fletcher", "archer", "archery", "bow", "hunter")) {
            return bottleLoot(ARCHERY_SKILL_BOTTLE, 0.014F);
        }
        if (containsAny(key, "armorer", "armourer", "armor", "armory", "bastion", "fortress", "stronghold", "castle", "keep")) {
            return bottleLoot(DEFENSE_SKILL_BOTTLE, 0.014F);
        }
        if (containsAny(key, "toolsmith", "mason", "mine", "mineshaft", "quarry", "ore", "underground", "cave")) {
            return bottleLoot(MINING_SKILL_BOTTLE, 0.016F);
        }
        if (containsAny(key, "cartographer", "lumber", "woodland", "treehouse", "forest", "woodcutter", "sawmill")) {
            return bottleLoot(WOODCUTTING_SKILL_BOTTLE, 0.013F);
        }
        if (containsAny(key, "farmer", "farm", "field", "crop", "barn", "stable", "windmill", "village")) {
            return bottleLoot(FARMING_SKILL_BOTTLE, 0.012F);
        }
        if (containsAny(key, "weaponsmith", "weapon", "dungeon", "tower", "crypt", "catacomb", "grave", "graveyard", "citadel", "palace", "ruin", "labyrinth", "battle", "combat", "monster", "bandit", "pillager")) {
            return bottleLoot(COMBAT_SKILL_BOTTLE, 0.015F);
        }
        return null;
    }

    private static boolean isChestLootTable(String path) {
        return path.startsWith("chests/")
                || path.contains("/chests/")
                || path.contains("chest");
    }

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

    private static boolean containsAny(String text, String... needles) {
        for (String needle : needles) {
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String pathOf(ItemStack stack) {
        String id = idOf(stack);
        int split = id.indexOf(':');
        return split >= 0 ? id.substring(split + 1) : id;
    }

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

    private static class SkillBottleItem extends Item {
        private final Skill skill;

        private SkillBottleItem(Skill skill, Item.Properties properties) {
            super(properties);
            this.skill = skill;
        }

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

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(tc("tooltip.skills.bottle.level", skillNameComponent(skill)).m_130940_(ChatFormatting.GRAY));
            tooltip.add(tc("tooltip.skills.bottle.point").m_130940_(ChatFormatting.GOLD));
            tooltip.add(tc("tooltip.skills.bottle.ignore_xp").m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    private record ClassBalance(double maxHealth, double armor, double armorToughness, double attackDamage) {
        private static final ClassBalance NONE = new ClassBalance(0.0, 0.0, 0.0, 0.0);
    }

    private record BottleLootChoice(RegistryObject<Item> item, float chance) {
    }

    private static class SkillBottleChestLootModifier extends LootModifier {
        private static final Codec<SkillBottleChestLootModifier> CODEC = RecordCodecBuilder.create(instance ->
                codecStart(instance).apply(instance, SkillBottleChestLootModifier::new));

        private SkillBottleChestLootModifier(LootItemCondition[] conditions) {
            super(conditions);
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
            BottleLootChoice choice = skillBottleLootChoice(context.getQueriedLootTableId());
            if (choice == null || containsSkillBottle(generatedLoot)) {
                return generatedLoot;
            }

            RandomSource random = context.m_230907_();
            if (random.m_188501_() < choice.chance()) {
                generatedLoot.add(new ItemStack((ItemLike) choice.item().get(), 1));
            }
            return generatedLoot;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
            return SKILL_BOTTLE_CHEST_LOOT.get();
        }
    }
}

package com.norrilin.skills;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

@Mod("skills")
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
            return "skill.skills." + id;
        }
    }

    private record Requirement(Skill skill, int level) {}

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

    private static int requirementTooltipIndex(List<Component> tooltip) {
        if (tooltip.size() <= 1) {
            return tooltip.size();
        }
        return Math.min(2, tooltip.size());
    }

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

    private static Requirement withTagMinimum(Requirement dynamic, ItemStack stack) {
        Optional<Requirement> tag = tagRequirement(stack);
        if (tag.isPresent() && tag.get().skill == dynamic.skill && tag.get().level > dynamic.level) {
            return tag.get();
        }
        return dynamic;
    }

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

    private static Optional<Requirement> compatibilityRequirement(ItemStack stack) {
        String id = idOf(stack);
        if (id.startsWith("iceandfire:")) {
            return iceAndFireRequirement(stack);
        }
        return Optional.empty();
    }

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

}

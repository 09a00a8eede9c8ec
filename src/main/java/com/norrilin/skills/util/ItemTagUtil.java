/*
 * Sorts item stacks into weapon, tool, shield and resource-drop groups. Each check ORs an item
 * class test, vanilla and Forge tags, and substring matches on the lowercased registry id, so
 * modded items with telling names still qualify. The drop checks build on each other:
 * isGatheredResourceDrop accepts whatever isOreDrop or isWoodDrop accepts, then tries more
 * keywords. Tag keys are built once, when the class loads.
 */
package com.norrilin.skills.util;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemTagUtil {
    /**
     * Vanilla tags, always queried through the is helper, so a failing tag query counts as a miss.
     */
    private static final TagKey<Item> SWORDS = itemTag("minecraft:swords");
    private static final TagKey<Item> AXES = itemTag("minecraft:axes");
    private static final TagKey<Item> PICKAXES = itemTag("minecraft:pickaxes");
    private static final TagKey<Item> HOES = itemTag("minecraft:hoes");
    private static final TagKey<Item> SHIELDS = itemTag("minecraft:shields");

    /**
     * Forge tags; axes, pickaxes and hoes sit under tools/ but swords do not.
     */
    private static final TagKey<Item> FORGE_SWORDS = itemTag("forge:swords");
    private static final TagKey<Item> FORGE_AXES = itemTag("forge:tools/axes");
    private static final TagKey<Item> FORGE_PICKAXES = itemTag("forge:tools/pickaxes");
    private static final TagKey<Item> FORGE_HOES = itemTag("forge:tools/hoes");

    private ItemTagUtil() {}

    public static boolean isMeleeWeapon(ItemStack stack) {
        // The keywords match against the full namespace:path string, so a keyword that appears
        // only in a mod's namespace also counts.
        return isSword(stack) || isAxe(stack) || path(stack).contains("spear") || path(stack).contains("dagger") || path(stack).contains("mace") || path(stack).contains("katana");
    }

    public static boolean isSword(ItemStack stack) {
        return stack.m_41720_() instanceof SwordItem || is(stack, SWORDS) || is(stack, FORGE_SWORDS) || path(stack).contains("sword") || path(stack).contains("blade");
    }

    public static boolean isAxe(ItemStack stack) {
        // && binds tighter than ||, so the name test alone adds only ids that contain "axe" but
        // not "pickaxe"; "minecraft:iron_pickaxe" fails here unless a class or tag test already
        // matched.
        return stack.m_41720_() instanceof AxeItem || is(stack, AXES) || is(stack, FORGE_AXES) || path(stack).contains("axe") && !path(stack).contains("pickaxe");
    }

    public static boolean isPickaxe(ItemStack stack) {
        return stack.m_41720_() instanceof PickaxeItem || is(stack, PICKAXES) || is(stack, FORGE_PICKAXES) || path(stack).contains("pickaxe");
    }

    public static boolean isHoeOrEmpty(ItemStack stack) {
        // An empty stack is checked first and counts as true, so a bare hand passes; any id
        // containing "hoe" also passes.
        return stack.m_41619_() || stack.m_41720_() instanceof HoeItem || is(stack, HOES) || is(stack, FORGE_HOES) || path(stack).contains("hoe");
    }

    public static boolean isBowOrCrossbow(ItemStack stack) {
        // The bowl exclusion keeps "minecraft:bowl" out, while ids containing "crossbow" are still
        // accepted by the last test even if they also contain "bowl".
        return stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_150930_(Items.f_42411_)
                || stack.m_150930_(Items.f_42717_)
                || path(stack).contains("bow") && !path(stack).contains("bowl")
                || path(stack).contains("crossbow");
    }

    public static boolean isShield(ItemStack stack) {
        return stack.m_41720_() instanceof ShieldItem || stack.m_150930_(Items.f_42740_) || is(stack, SHIELDS) || path(stack).contains("shield");
    }

    public static boolean isOreDrop(ItemStack stack) {
        // Empty stacks are rejected before any id is built.
        if (stack.m_41619_()) {
            return false;
        }
        // Thirteen specific items are accepted outright, before the keyword scan.
        if (stack.m_150930_(Items.f_42413_)
                || stack.m_150930_(Items.f_151050_)
                || stack.m_150930_(Items.f_151051_)
                || stack.m_150930_(Items.f_151053_)
                || stack.m_150930_(Items.f_42749_)
                || stack.m_150930_(Items.f_42587_)
                || stack.m_150930_(Items.f_42415_)
                || stack.m_150930_(Items.f_42616_)
                || stack.m_150930_(Items.f_42534_)
                || stack.m_150930_(Items.f_42451_)
                || stack.m_150930_(Items.f_42692_)
                || stack.m_150930_(Items.f_151049_)
                || stack.m_150930_(Items.f_42792_)) {
            return true;
        }
        // Plain substring tests: "minecraft:iron_nugget" matches "nugget", and broad keywords such
        // as "gem" or "dust" catch any id that contains them.
        return containsAny(path(stack), "raw_", "_raw", "_ore", "ore_", "ancient_debris", "gem", "dust", "crushed", "crystal", "shard", "nugget");
    }

    public static boolean isWoodDrop(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // For example, "minecraft:stick" and "minecraft:oak_sapling" both count as wood drops.
        return containsAny(path(stack), "log", "_wood", "wood_", "stem", "hyphae", "bark", "sapling", "leaves", "stick");
    }

    public static boolean isGatheredResourceDrop(ItemStack stack) {
        // Unlike the two checks it builds on, this method has no empty-stack guard of its own
        // before the keyword scan.
        if (isOreDrop(stack) || isWoodDrop(stack)) {
            return true;
        }
        return containsAny(path(stack), "seed", "wheat", "carrot", "potato", "beetroot", "melon", "pumpkin", "berry", "crop",
                "flower", "mushroom", "cactus", "sugar_cane", "bamboo", "cocoa", "nether_wart", "stone", "cobble",
                "dirt", "sand", "gravel", "deepslate", "netherrack", "basalt", "andesite", "granite", "diorite",
                "tuff", "clay", "snow");
    }

    /**
     * Empty stacks give false, and any runtime exception from the tag query is swallowed, so a
     * failed lookup reads as "not tagged".
     */
    private static boolean is(ItemStack stack, TagKey<Item> tag) {
        try {
            return !stack.m_41619_() && stack.m_204117_(tag);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Lowercased with Locale.ROOT so matching does not depend on the default locale. An
     * unregistered item gives "", which contains none of the non-empty keywords.
     */
    private static String path(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns on the first keyword found, and false when none is found or none is given.
     */
    private static boolean containsAny(String text, String... needles) {
        for (String needle : needles) {
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static TagKey<Item> itemTag(String id) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
    }
}

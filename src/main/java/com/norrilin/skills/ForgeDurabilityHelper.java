/*
 * Stores an item's bonus durability as an int under EXTRA_DURABILITY_KEY in the stack's tag, and
 * converts between boosted and base maximum damage.
 */
package com.norrilin.skills;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ForgeDurabilityHelper {
    public static final String EXTRA_DURABILITY_KEY = "SkillsForgeExtraDurability";

    private ForgeDurabilityHelper() {
    }

    public static int getExtraDurability(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag or a key that is not an int tag (NBT type 3) means no bonus; stored
        // negatives read as 0.
        if (tag == null || !tag.m_128425_(EXTRA_DURABILITY_KEY, 3)) return 0;
        return Math.max(0, tag.m_128451_(EXTRA_DURABILITY_KEY));
    }

    public static int getBoostedMaxDamage(ItemStack stack, int baseMaxDamage) {
        if (baseMaxDamage <= 0) return baseMaxDamage;
        int extra = getExtraDurability(stack);
        if (extra <= 0) return baseMaxDamage;
        // Math.max keeps the base if the sum overflows; e.g. base 250 with extra 100 gives 350.
        return Math.max(baseMaxDamage, baseMaxDamage + extra);
    }

    public static int getBaseMaxDamage(ItemStack stack) {
        int extra = getExtraDurability(stack);
        return Math.max(1, stack.m_41776_() - extra);
    }

    public static void setExtraDurability(ItemStack stack, int extraDurability) {
        // Zero or negative amounts leave the tag untouched, so this cannot clear a stored bonus.
        if (extraDurability <= 0) return;
        stack.m_41784_().m_128405_(EXTRA_DURABILITY_KEY, extraDurability);
    }
}

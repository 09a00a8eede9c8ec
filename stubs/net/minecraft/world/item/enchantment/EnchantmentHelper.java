// Stand-in for Minecraft's EnchantmentHelper (the game is not served here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    // The stand-in keeps a stack's enchantments as the compound "Enchantments": enchantment id -> level.
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null || stack.m_41619_() ? 0 : tag.m_128469_("Enchantments").m_128451_(enchantment.id);
    }
}

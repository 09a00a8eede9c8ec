// Stand-in for Minecraft's Enchantments (the game is not served here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44985_ = new Enchantment("minecraft:silk_touch");
}

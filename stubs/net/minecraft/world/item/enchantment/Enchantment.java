// Stand-in for Minecraft's Enchantment (the game is not served here): only the members this mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    final String id;

    Enchantment(String id) {
        this.id = id;
    }
}

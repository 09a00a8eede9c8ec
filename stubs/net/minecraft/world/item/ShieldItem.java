// Stand-in for Minecraft's ShieldItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    ShieldItem() {
        super(new Item.Properties().m_41503_(336));
    }
}

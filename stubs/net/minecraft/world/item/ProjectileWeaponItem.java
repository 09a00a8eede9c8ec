// Stand-in for Minecraft's ProjectileWeaponItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    ProjectileWeaponItem(int durability) {
        super(new Item.Properties().m_41503_(durability));
    }
}

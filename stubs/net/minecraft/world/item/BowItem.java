// Stand-in for Minecraft's BowItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    BowItem(int durability) {
        super(durability);
    }
}

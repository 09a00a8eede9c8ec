// Stand-in for Minecraft's CrossbowItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    CrossbowItem(int durability) {
        super(durability);
    }
}

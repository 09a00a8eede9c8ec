// Stand-in for Minecraft's SwordItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    SwordItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

// Stand-in for Minecraft's DiggerItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    DiggerItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

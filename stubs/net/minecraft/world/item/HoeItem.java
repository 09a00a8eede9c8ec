// Stand-in for Minecraft's HoeItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    HoeItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

// Stand-in for Minecraft's AxeItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    AxeItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

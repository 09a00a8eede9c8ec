// Stand-in for Minecraft's ShovelItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    ShovelItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

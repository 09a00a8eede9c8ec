// Stand-in for Minecraft's PickaxeItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    PickaxeItem(Tiers tier, float baseDamage) {
        super(tier, baseDamage);
    }
}

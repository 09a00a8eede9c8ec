// Stand-in for Minecraft's Tiers (the game is not served here): the vanilla tool tiers.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0, 59, 0), STONE(1, 131, 1), IRON(2, 250, 2), DIAMOND(3, 1561, 3), GOLD(0, 32, 0), NETHERITE(4, 2031, 4);

    private final int level;
    final int uses;
    final float attackBonus;

    Tiers(int level, int uses, float attackBonus) {
        this.level = level;
        this.uses = uses;
        this.attackBonus = attackBonus;
    }

    @Override
    public int m_6604_() {
        return level;
    }
}

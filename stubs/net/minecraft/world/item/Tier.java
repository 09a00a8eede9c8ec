// Stand-in for Minecraft's Tier (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public interface Tier {
    int m_6604_();
}

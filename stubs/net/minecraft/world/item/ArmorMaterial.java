// Stand-in for Minecraft's ArmorMaterial (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

public interface ArmorMaterial {
    String m_6082_();
}

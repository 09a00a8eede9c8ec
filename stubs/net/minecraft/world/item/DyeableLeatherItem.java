// Stand-in for Minecraft's DyeableLeatherItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    // The colour kept under display.color; undyed leather is brown (0xA06540).
    default int m_41121_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 0xA06540;
    }
}

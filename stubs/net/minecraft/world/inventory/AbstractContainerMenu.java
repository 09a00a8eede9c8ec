// Stand-in for Minecraft's AbstractContainerMenu (the game is not served here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private ItemStack carried = ItemStack.f_41583_;

    // Sends changed slots to the client; client and server share the stacks here.
    public void m_38946_() {
    }

    public ItemStack m_142621_() {
        return carried;
    }
}

// Stand-in for Forge's LivingUseTotemEvent (the game is not served here): only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingUseTotemEvent extends LivingEvent {
    private final ItemStack totem;

    public LivingUseTotemEvent(LivingEntity entity, ItemStack totem) {
        super(entity);
        this.totem = totem;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public ItemStack getTotem() {
        return totem;
    }
}

/*
 * Makes every ItemStack report a maximum damage value computed by ForgeDurabilityHelper instead of
 * its own.
 */
package com.norrilin.skills.mixin;

import com.norrilin.skills.ForgeDurabilityHelper;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    /**
     * Both method names are listed so the hook binds to whichever one exists. It runs at each
     * return and replaces the result with the helper's value, given this stack and the original
     * maximum.
     */
    @Inject(method = {"getMaxDamage", "m_41776_"}, at = @At("RETURN"), cancellable = true, remap = false)
    private void skills$boostMaxDamage(CallbackInfoReturnable<Integer> cir) {
        ItemStack stack = (ItemStack) (Object) this;
        cir.setReturnValue(ForgeDurabilityHelper.getBoostedMaxDamage(stack, cir.getReturnValue()));
    }
}

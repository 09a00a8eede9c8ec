// Stand-in for Forge's ForgeHooksClient (the game is not served here): only the members this mod calls.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ForgeHooksClient {
    // No item here brings its own armour model or texture, so the defaults stand.
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> defaultModel) {
        return defaultModel;
    }

    public static String getArmorTexture(Entity entity, ItemStack stack, String defaultTexture, EquipmentSlot slot,
            String type) {
        return defaultTexture;
    }
}

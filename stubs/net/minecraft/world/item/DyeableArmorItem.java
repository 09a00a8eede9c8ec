// Stand-in for Minecraft's DyeableArmorItem (the game is not served here): leather armour, dyeable.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    DyeableArmorItem(ArmorMaterials material, EquipmentSlot slot) {
        super(material, slot);
    }
}

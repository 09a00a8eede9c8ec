// Stand-in for Minecraft's ArmorItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final ArmorMaterials material;
    private final EquipmentSlot slot;

    ArmorItem(ArmorMaterials material, EquipmentSlot slot) {
        super(new Item.Properties().m_41503_(material.durability(slot)));
        this.material = material;
        this.slot = slot;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }

    public EquipmentSlot m_40402_() {
        return slot;
    }

    public int m_40404_() {
        return material.defense(slot);
    }

    @Override
    Multimap<Attribute, AttributeModifier> modifiers(EquipmentSlot slot) {
        if (slot != this.slot) {
            return ImmutableMultimap.of();
        }
        UUID id = UUID.nameUUIDFromBytes(("armor:" + slot).getBytes());
        // Only armour and toughness are given here, while the game's ArmorItem also adds knockback
        // resistance for materials that have it, such as netherite.
        return ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", m_40404_(), AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", material.toughness, AttributeModifier.Operation.ADDITION));
    }
}

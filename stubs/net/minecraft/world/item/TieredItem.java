// Stand-in for Minecraft's TieredItem (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class TieredItem extends Item {
    private static final UUID ATTACK_DAMAGE_ID = UUID.nameUUIDFromBytes("item attack damage".getBytes());
    private final Tiers tier;
    // Added to the wielder's attack damage while held in the main hand.
    final float attackDamage;

    TieredItem(Tiers tier, float baseDamage) {
        super(new Item.Properties().defaultDurability(tier.uses));
        this.tier = tier;
        this.attackDamage = baseDamage + tier.attackBonus;
    }

    public Tier m_43314_() {
        return tier;
    }

    @Override
    Multimap<Attribute, AttributeModifier> modifiers(EquipmentSlot slot) {
        return slot != EquipmentSlot.MAINHAND ? ImmutableMultimap.of() : ImmutableMultimap.of(Attributes.f_22281_,
                new AttributeModifier(ATTACK_DAMAGE_ID, "Tool modifier", attackDamage, AttributeModifier.Operation.ADDITION));
    }
}

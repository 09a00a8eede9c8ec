// Stand-in for Minecraft's DefaultAttributes (the game is not served here): the attribute set of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    // Mods' sets: the host posts EntityAttributeCreationEvent with this map.
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> MODDED = new HashMap<>();

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = MODDED.get(type);
        if (supplier != null) {
            return supplier;
        }
        if (type == EntityType.PLAYER) {
            return Player.m_36340_().m_22265_();
        }
        return LivingEntity.m_21183_().m_22265_();
    }
}

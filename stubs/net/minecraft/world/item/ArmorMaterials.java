// Stand-in for Minecraft's ArmorMaterials (the game is not served here): the vanilla armour materials.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, 1, 3, 2, 1, 0), CHAIN("chainmail", 15, 2, 5, 4, 1, 0), IRON("iron", 15, 2, 6, 5, 2, 0),
    GOLD("gold", 7, 2, 5, 3, 1, 0), DIAMOND("diamond", 33, 3, 8, 6, 3, 2), TURTLE("turtle", 25, 2, 6, 5, 2, 0),
    NETHERITE("netherite", 37, 3, 8, 6, 3, 3);

    private final String name;
    private final int durabilityFactor;
    private final int[] defense; // head, chest, legs, feet
    /**
     * No knockback resistance is kept in this stub, unlike the game's netherite material, which
     * has 0.1.
     */
    final float toughness;

    ArmorMaterials(String name, int durabilityFactor, int head, int chest, int legs, int feet, float toughness) {
        this.name = name;
        this.durabilityFactor = durabilityFactor;
        this.defense = new int[] {head, chest, legs, feet};
        this.toughness = toughness;
    }

    private static int index(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            default -> 3;
        };
    }

    int defense(EquipmentSlot slot) {
        return defense[index(slot)];
    }

    int durability(EquipmentSlot slot) {
        return new int[] {11, 16, 15, 13}[index(slot)] * durabilityFactor;
    }

    @Override
    public String m_6082_() {
        return name;
    }
}

// Stand-in for Minecraft's Attributes (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * Seven of the game's attributes, with its ids, defaults and clamping ranges.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("minecraft:generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22277_ = new Attribute("minecraft:generic.follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute f_22279_ = new Attribute("minecraft:generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = new Attribute("minecraft:generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22284_ = new Attribute("minecraft:generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = new Attribute("minecraft:generic.armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Attribute f_22286_ = new Attribute("minecraft:generic.luck", 0.0D, -1024.0D, 1024.0D);
}

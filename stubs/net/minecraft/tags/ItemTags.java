// Stand-in for Minecraft's ItemTags (the game is not served here): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    // SWORDS
    public static final TagKey<Item> f_271388_ = create("swords");
    // PICKAXES
    public static final TagKey<Item> f_271360_ = create("pickaxes");
    // AXES
    public static final TagKey<Item> f_271207_ = create("axes");
    // SHOVELS
    public static final TagKey<Item> f_271138_ = create("shovels");
    // HOES
    public static final TagKey<Item> f_271298_ = create("hoes");

    private static TagKey<Item> create(String id) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
    }
}

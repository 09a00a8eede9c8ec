// Stand-in for Minecraft's BuiltInRegistries (the game is not served here): only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    // ITEM
    public static final Registry<Item> f_257033_ = Registry.byKey(Registries.f_256913_);
    // BLOCK
    public static final Registry<Block> f_256975_ = Registry.byKey(ResourceKey.<Block>m_135788_(new ResourceLocation("block")));
}

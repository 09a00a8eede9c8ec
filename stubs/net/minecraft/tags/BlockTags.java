// Stand-in for Minecraft's BlockTags (the game is not served here): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));
    // LOGS
    public static final TagKey<Block> f_13106_ = create("logs");
    // LEAVES
    public static final TagKey<Block> f_13035_ = create("leaves");
    // MINEABLE_WITH_PICKAXE
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");
    // MINEABLE_WITH_SHOVEL
    public static final TagKey<Block> f_144283_ = create("mineable/shovel");

    private static TagKey<Block> create(String id) {
        return TagKey.m_203882_(BLOCK, new ResourceLocation(id));
    }
}

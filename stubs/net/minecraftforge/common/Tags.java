// Stand-in for Forge's Tags (the game is not served here): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(ResourceKey.<Block>m_135788_(new ResourceLocation("block")), new ResourceLocation("forge", "ores"));
    }
}

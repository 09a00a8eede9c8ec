// Stand-in for Minecraft's Blocks (the game is not served here): the vanilla blocks this mod names, by field or by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

// Each block registers itself under its vanilla id in the block registry.
public class Blocks {
    // AIR
    public static final Block f_50016_ = add("air", new Block(Block.EMPTY, ""));
    // STONE
    public static final Block f_50069_ = add("stone", new Block(Block.FULL, "cobblestone"));
    // GRANITE
    public static final Block f_50122_ = add("granite", new Block(Block.FULL, null));
    // DIORITE
    public static final Block f_50228_ = add("diorite", new Block(Block.FULL, null));
    // ANDESITE
    public static final Block f_50334_ = add("andesite", new Block(Block.FULL, null));
    // DEEPSLATE
    public static final Block f_152550_ = add("deepslate", new Block(Block.FULL, "cobbled_deepslate"));
    // TUFF
    public static final Block f_152496_ = add("tuff", new Block(Block.FULL, null));
    // LAVA
    public static final Block f_49991_ = add("lava", new Block(Block.EMPTY, "", "lava"));
    // FIRE
    public static final Block f_50083_ = add("fire", new Block(Block.EMPTY, ""));
    // SOUL_FIRE
    public static final Block f_50084_ = add("soul_fire", new Block(Block.EMPTY, ""));
    // CACTUS
    public static final Block f_50128_ = add("cactus", new Block(Block.PARTIAL, null));
    // MAGMA_BLOCK
    public static final Block f_50450_ = add("magma_block", new Block(Block.FULL, null));
    // FARMLAND
    public static final Block f_50093_ = add("farmland", new Block(Block.PARTIAL, "dirt"));

    static {
        add("water", new Block(Block.EMPTY, "", "water"));
        add("cobblestone", new Block(Block.FULL, null));
        add("dirt", new Block(Block.FULL, null));
        add("grass_block", new Block(Block.FULL, "dirt"));
        add("sand", new Block(Block.FULL, null));
        add("gravel", new Block(Block.FULL, null));
        add("chest", new Block(Block.PARTIAL, null));
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            add(wood + "_log", new Block(Block.FULL, null));
            add(wood + "_leaves", new LeavesBlock());
            if (!wood.equals("mangrove")) {
                add(wood + "_sapling", new SaplingBlock());
            }
        }
        add("wheat", new CropBlock(7, "wheat_seeds", "wheat"));
        add("carrots", new CropBlock(7, "carrot", "carrot"));
        add("potatoes", new CropBlock(7, "potato", "potato"));
        add("beetroots", new CropBlock(3, "beetroot_seeds", "beetroot"));
        String[][] ores = {{"coal", "coal"}, {"iron", "raw_iron"}, {"copper", "raw_copper"}, {"gold", "raw_gold"},
                {"redstone", "redstone"}, {"emerald", "emerald"}, {"lapis", "lapis_lazuli"}, {"diamond", "diamond"}};
        for (String[] ore : ores) {
            // Each ore here drops exactly one item whatever the tool, unlike the game, where
            // copper, redstone and lapis ores drop several, fortune adds more, and breaking an ore
            // without a fitting pickaxe drops nothing.
            add(ore[0] + "_ore", new Block(Block.FULL, ore[1]));
            add("deepslate_" + ore[0] + "_ore", new Block(Block.FULL, ore[1]));
        }
        // One gold nugget here, unlike the game's nether gold ore, which drops two to six.
        add("nether_gold_ore", new Block(Block.FULL, "gold_nugget"));
        add("nether_quartz_ore", new Block(Block.FULL, "quartz"));
    }

    private static Block add(String id, Block block) {
        return BuiltInRegistries.f_256975_.register(id, block);
    }
}

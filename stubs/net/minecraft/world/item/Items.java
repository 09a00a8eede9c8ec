// Stand-in for Minecraft's Items (the game is not served here): the vanilla items this mod names, by field or by id.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;

public class Items {
    private static final Map<String, Item> VANILLA = new LinkedHashMap<>();

    private static Item add(String path, Item item) {
        VANILLA.put("minecraft:" + path, item);
        return item;
    }

    private static Item plain(String path) {
        return add(path, new Item(new Item.Properties()));
    }

    private static Item get(String path) {
        return VANILLA.get("minecraft:" + path);
    }

    // Every vanilla item of the stand-in, by id ("minecraft:bow"); the registries are filled from it.
    public static Map<String, Item> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }

    static {
        String[] names = {"wooden", "stone", "golden", "iron", "diamond", "netherite"};
        Tiers[] tiers = {Tiers.WOOD, Tiers.STONE, Tiers.GOLD, Tiers.IRON, Tiers.DIAMOND, Tiers.NETHERITE};
        float[] axe = {6, 7, 6, 6, 5, 5};
        float[] hoe = {0, -1, 0, -2, -3, -4};
        // No attack speed is given in this stub, unlike the game's tools (a sword's -2.4), and
        // netherite pieces are not fire resistant here as they are in the game.
        for (int i = 0; i < names.length; i++) {
            add(names[i] + "_sword", new SwordItem(tiers[i], 3));
            add(names[i] + "_shovel", new ShovelItem(tiers[i], 1.5F));
            add(names[i] + "_pickaxe", new PickaxeItem(tiers[i], 1));
            add(names[i] + "_axe", new AxeItem(tiers[i], axe[i]));
            add(names[i] + "_hoe", new HoeItem(tiers[i], hoe[i]));
        }
        String[] armorNames = {"leather", "chainmail", "iron", "golden", "diamond", "netherite"};
        ArmorMaterials[] materials = {ArmorMaterials.LEATHER, ArmorMaterials.CHAIN, ArmorMaterials.IRON,
                ArmorMaterials.GOLD, ArmorMaterials.DIAMOND, ArmorMaterials.NETHERITE};
        String[] pieces = {"_helmet", "_chestplate", "_leggings", "_boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < armorNames.length; i++) {
            for (int j = 0; j < pieces.length; j++) {
                add(armorNames[i] + pieces[j], i == 0 ? new DyeableArmorItem(materials[i], slots[j])
                        : new ArmorItem(materials[i], slots[j]));
            }
        }
        add("turtle_helmet", new ArmorItem(ArmorMaterials.TURTLE, EquipmentSlot.HEAD));
    }

    public static final Item f_41852_ = plain("air");
    public static final Item f_42383_ = get("iron_sword");
    public static final Item f_42385_ = get("iron_pickaxe");
    public static final Item f_42386_ = get("iron_axe");
    public static final Item f_42391_ = get("diamond_axe");
    public static final Item f_42396_ = get("netherite_axe");
    public static final Item f_42423_ = get("wooden_axe");
    public static final Item f_42428_ = get("stone_axe");
    public static final Item f_42433_ = get("golden_axe");
    public static final Item f_42405_ = plain("wheat");
    /**
     * Flint and steel, shears, trident and fishing rod are plain items in this stub, without the
     * game's own item classes and their use behaviour.
     */
    public static final Item f_42409_ = add("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42411_ = add("bow", new BowItem(384));
    public static final Item f_42717_ = add("crossbow", new CrossbowItem(465));
    public static final Item f_42412_ = plain("arrow");
    public static final Item f_42737_ = plain("spectral_arrow");
    public static final Item f_42738_ = plain("tipped_arrow");
    public static final Item f_42688_ = plain("firework_rocket");
    public static final Item f_42713_ = add("trident", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42740_ = add("shield", new ShieldItem());
    public static final Item f_42741_ = add("elytra", new Item(new Item.Properties().m_41503_(432).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42747_ = add("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42574_ = add("shears", new Item(new Item.Properties().m_41503_(238)));
    public static final Item f_42523_ = add("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42517_ = plain("book");
    public static final Item f_42413_ = plain("coal");
    public static final Item f_151050_ = plain("raw_iron");
    public static final Item f_151051_ = plain("raw_copper");
    public static final Item f_151053_ = plain("raw_gold");
    public static final Item f_42749_ = plain("iron_nugget");
    public static final Item f_42587_ = plain("gold_nugget");
    public static final Item f_42415_ = plain("diamond");
    public static final Item f_42616_ = plain("emerald");
    public static final Item f_42534_ = plain("lapis_lazuli");
    public static final Item f_42451_ = plain("redstone");
    public static final Item f_42692_ = plain("quartz");
    public static final Item f_151049_ = plain("amethyst_shard");
    public static final Item f_42792_ = plain("ancient_debris");

    // Items that blocks drop (block items, crop produce and seeds), by id only: the mod names none of them.
    static {
        // These are plain items in this stub, so none places a block, unlike the game's block
        // items, and carrot and potato carry no food.
        for (String id : new String[]{"stone", "cobblestone", "cobbled_deepslate", "granite", "diorite", "andesite",
                "tuff", "deepslate", "cactus", "magma_block", "dirt", "sand", "gravel", "chest", "oak_log", "spruce_log",
                "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log", "oak_sapling",
                "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling", "dark_oak_sapling",
                "cherry_sapling", "wheat_seeds", "carrot", "potato", "beetroot_seeds", "beetroot"}) {
            if (!VANILLA.containsKey("minecraft:" + id)) {
                plain(id);
            }
        }
    }
}

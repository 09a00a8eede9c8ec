// Stand-in for Minecraft's TagKey (the game is not served here): only the members this mod calls.
package net.minecraft.tags;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A tag names a registry and a tag id; two keys with the same names are equal. Members are held by id
// in the table below (the vanilla and Forge members among the objects the stand-in has).
public final class TagKey<T> {
    /**
     * Tag contents are this fixed table, whereas Minecraft fills tags from data packs when they
     * load, so entries that other mods or packs add are absent.
     */
    private static final Map<String, List<String>> MEMBERS = Map.ofEntries(
            Map.entry("block/minecraft:logs", List.of("oak_log", "spruce_log", "birch_log", "jungle_log",
                    "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log")),
            Map.entry("block/minecraft:leaves", List.of("oak_leaves", "spruce_leaves", "birch_leaves",
                    "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves")),
            Map.entry("block/forge:ores", BlockIds.ORES),
            Map.entry("block/minecraft:mineable/pickaxe", BlockIds.PICKAXE),
            Map.entry("block/minecraft:mineable/shovel", List.of("dirt", "grass_block", "farmland", "sand", "gravel")),
            Map.entry("fluid/minecraft:lava", List.of("lava", "flowing_lava")),
            Map.entry("fluid/minecraft:water", List.of("water", "flowing_water")),
            Map.entry("item/minecraft:swords", ItemIds.tools("sword")),
            Map.entry("item/forge:swords", ItemIds.tools("sword")),
            Map.entry("item/minecraft:pickaxes", ItemIds.tools("pickaxe")),
            Map.entry("item/forge:tools/pickaxes", ItemIds.tools("pickaxe")),
            Map.entry("item/minecraft:axes", ItemIds.tools("axe")),
            Map.entry("item/forge:tools/axes", ItemIds.tools("axe")),
            Map.entry("item/minecraft:shovels", ItemIds.tools("shovel")),
            Map.entry("item/forge:tools/shovels", ItemIds.tools("shovel")),
            Map.entry("item/minecraft:hoes", ItemIds.tools("hoe")),
            Map.entry("item/forge:tools/hoes", ItemIds.tools("hoe")),
            Map.entry("item/forge:armor", ItemIds.ARMOR));

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<String> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
        List<String> ids = MEMBERS.getOrDefault(registry.m_135782_().m_135815_() + "/" + location, List.of());
        this.members = Set.copyOf(ids.stream().map(id -> new ResourceLocation(id).toString()).toList());
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Minecraft interns keys so that equal tags share one object; here each call builds a new
        // key, so keys must be compared with equals rather than ==.
        return new TagKey<>(registry, location);
    }

    // Membership: a ResourceLocation is taken as the member's id, anything else is looked up in the registry.
    public boolean contains(Object value) {
        // Minecraft's TagKey holds no members and has no contains; the game instead asks a holder
        // or block state whether it is in a tag.
        ResourceLocation id = value instanceof ResourceLocation rl ? rl
                : value == null ? null : Registry.byKey(registry).getKey(cast(value));
        return id != null && members.contains(id.toString());
    }

    @SuppressWarnings("unchecked")
    private T cast(Object value) {
        return (T) value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }

    private static final class BlockIds {
        private static final List<String> ORES = List.of("coal_ore", "deepslate_coal_ore", "iron_ore",
                "deepslate_iron_ore", "copper_ore", "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore",
                "redstone_ore", "deepslate_redstone_ore", "emerald_ore", "deepslate_emerald_ore", "lapis_ore",
                "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "nether_gold_ore", "nether_quartz_ore");
        private static final List<String> PICKAXE = Stream.concat(ORES.stream(), Stream.of(
                "stone", "cobblestone", "deepslate", "tuff", "granite", "diorite", "andesite",
                "magma_block")).toList();
    }

    private static final class ItemIds {
        private static final List<String> ARMOR = Stream.concat(Stream.of("leather", "chainmail", "iron", "golden",
                "diamond", "netherite").flatMap(m -> Stream.of("helmet", "chestplate", "leggings", "boots")
                .map(p -> m + "_" + p)), Stream.of("turtle_helmet")).toList();

        private static List<String> tools(String kind) {
            return Stream.of("wooden", "stone", "iron", "golden", "diamond", "netherite")
                    .map(m -> m + "_" + kind).toList();
        }
    }
}

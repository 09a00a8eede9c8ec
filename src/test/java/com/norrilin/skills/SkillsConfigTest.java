/*
 * Checks SkillsConfig's two JSON files in the skills config folder. On first load it writes
 * defaults; on later loads it reads user edits and writes missing keys back in. A malformed file
 * is left as is while defaults apply. The tests also cover the XP curve and the rule that an
 * item's requirement wins over its tag's. Before and after every test both files are deleted, and
 * after each test SkillsConfig is reloaded, so later tests and other classes see default values.
 */
package com.norrilin.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkillsConfigTest {
    private final Path dir = FMLPaths.CONFIGDIR.get().resolve("skills");

    @BeforeEach
    void clean() throws IOException {
        Files.createDirectories(dir);
        Files.deleteIfExists(dir.resolve("common.json"));
        Files.deleteIfExists(dir.resolve("requirements.json"));
    }

    @AfterEach
    void restore() throws IOException {
        clean();
        // Loading with both files gone writes fresh defaults and resets the static fields.
        SkillsConfig.load();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    private JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(file))).getAsJsonObject();
    }

    @Test
    void loadWritesDefaultsReadsEditsAndMergesNewKeys() throws IOException {
        SkillsConfig.load();
        assertEquals(100, read("common.json").get("maxLevel").getAsInt());
        assertTrue(read("requirements.json").getAsJsonObject("items").has("minecraft:iron_sword"));

        // A partial file with one top-level key and one nested key.
        Files.writeString(dir.resolve("common.json"), "{\"maxLevel\": 40, \"xpFormula\": {\"base\": 7}}");
        SkillsConfig.load();
        assertEquals(40, SkillsConfig.maxLevel);
        assertEquals(7, SkillsConfig.xpBase);
        JsonObject merged = read("common.json");
        assertEquals(40, merged.get("maxLevel").getAsInt());
        assertEquals(7, merged.getAsJsonObject("xpFormula").get("base").getAsInt());
        // Keys the edit left out are merged in with their defaults, both nested (linearPerLevel
        // 20) and top-level (bottles).
        assertEquals(20, merged.getAsJsonObject("xpFormula").get("linearPerLevel").getAsInt());
        assertTrue(merged.has("bottles"));

        // The missing closing brace makes parsing fail.
        Files.writeString(dir.resolve("common.json"), "{\"maxLevel\": 40");
        SkillsConfig.load();
        assertEquals(100, SkillsConfig.maxLevel);
        assertEquals("{\"maxLevel\": 40", Files.readString(dir.resolve("common.json")), "a broken file is kept for the user to mend");
    }

    @Test
    void xpCurveGrowsAndStopsAtMaxLevel() {
        SkillsConfig.load();
        assertEquals(50, SkillsConfig.xpToNext(0));
        // Negative levels cost the same as level 0.
        assertEquals(50, SkillsConfig.xpToNext(-3));
        // Level 10 costs 50 + 200 + 12 = 262, the last term being integer division.
        assertEquals(50 + 10 * 20 + 100 / 8, SkillsConfig.xpToNext(10));
        // At the maximum level there is no next level, so the cost is 0.
        assertEquals(0, SkillsConfig.xpToNext(SkillsConfig.maxLevel));
    }

    @Test
    void itemRequirementComesBeforeItsTag() throws IOException {
        SkillsConfig.load();
        // The default file has an entry for the iron sword itself, at level 14.
        assertEquals(14, SkillsConfig.findRequirement(stack("minecraft:iron_sword")).orElseThrow().level());

        // With no item entries, the sword falls back to its tag's level 3, while a pickaxe outside
        // the tag has no requirement.
        Files.writeString(dir.resolve("requirements.json"),
                "{\"items\": {}, \"tags\": {\"#minecraft:swords\": {\"skill\": \"combat\", \"level\": 3}}}");
        SkillsConfig.load();
        assertEquals(3, SkillsConfig.findRequirement(stack("minecraft:iron_sword")).orElseThrow().level());
        assertTrue(SkillsConfig.findRequirement(stack("minecraft:iron_pickaxe")).isEmpty());
    }
}

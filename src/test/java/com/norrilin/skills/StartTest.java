/*
 * Exercises the mod's start-up and its outward surfaces on the host: registered bottles, clone
 * entity, loot serializer and network channel; both command spellings, their refusals, permission
 * checks and suggestions; config reload; compat hooks for other mods and advancements; and the
 * durability mixin. HOST.run returns the lines a command sent back, and ClientSkills.getLevel(2)
 * reads mining's level as the client sees it. Tests that change state used by later tests, such as
 * the config file or the loaded-mod list, restore it in finally blocks.
 */
package com.norrilin.skills;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norrilin.skills.network.UseActiveSkillPacket;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

class StartTest extends HostTest {
    @Test
    void loadingRegistersBottlesCloneLootCodecAndChannel() {
        // Each of the six skills has its own bottle item.
        for (String skill : List.of("combat", "archery", "mining", "woodcutting", "farming", "defense")) {
            Item bottle = ForgeRegistries.ITEMS.getValue(new ResourceLocation("skills", skill + "_skill_bottle"));
            assertEquals("SkillBottleItem", bottle.getClass().getSimpleName());
        }
        EntityType<?> clone = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("skills", "player_clone"));
        // The clone needs modded default attributes, or spawning it would lack an attribute map.
        assertTrue(DefaultAttributes.MODDED.containsKey(clone));
        assertTrue(DefaultAttributes.m_22297_(clone).createInstances().containsKey(Attributes.f_22281_));
        assertTrue(Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                .containsKey(new ResourceLocation("skills", "skill_bottle_chest_loot")));

        // An empty request with nothing unlocked gets the refusal back, which shows the channel
        // carries packets to the server handler.
        SkillsNetwork.sendToServer(new UseActiveSkillPacket());
        assertEquals(List.of("No active skills unlocked"), told(player));
    }

    @Test
    void commandsReportAndChangeSkills() {
        assertTrue(HOST.run(player, "/skills").contains("Mining: level 0 (0/50 XP)"));
        assertEquals(List.of("Set Mining level for Alex"), HOST.run(player, "/skils set Alex mining 12"));
        // 500 combat XP from level 0 reaches level 5.
        assertTrue(HOST.run(player, "/skils addxp Alex combat 500").contains("Combat reached level 5!"));
        List<String> summary = HOST.run(player, "/skils get Alex");
        // 17 equals the 12 mining levels plus the 5 combat levels granted above.
        assertTrue(summary.contains("Skill points: 17"));
        // 308 matches the default curve: 50 + 12 × 20 + 144 / 8.
        assertTrue(summary.contains("Mining: level 12 (0/308 XP)"));
        // Both command spellings give the same summary.
        assertEquals(summary, HOST.run(player, "/skills get Alex"));
        assertEquals(12, ClientSkills.getLevel(2));

        HOST.run(player, "/skils reset Alex");
        assertTrue(HOST.run(player, "/skils").contains("Mining: level 0 (0/50 XP)"));
        HOST.run(player, "/skils set Alex mining 3");
        // Without a name, reset applies to the caller.
        HOST.run(player, "/skills reset");
        assertEquals(0, ClientSkills.getLevel(2));
    }

    @Test
    void commandRefusalsAndSuggestions() throws CommandSyntaxException {
        assertEquals(List.of("Unknown skill: nosuchskill"), HOST.run(player, "/skils set Alex nosuchskill 3"));
        assertTrue(HOST.run(player, "/skils set Alex mining -1").get(0).startsWith("Integer must not be less than 0"));
        assertTrue(HOST.run(player, "/skils set Nobody mining 1").get(0).startsWith("No player was found"));

        // A source at permission level 0 may read skills but not set or reset them.
        CommandSourceStack guest = new CommandSourceStack(level, player, 0);
        HOST.dispatcher.execute("/skills", guest);
        assertThrows(CommandSyntaxException.class, () -> HOST.dispatcher.execute("/skils set Alex mining 5", guest));
        assertThrows(CommandSyntaxException.class, () -> HOST.dispatcher.execute("/skills reset", guest));
        assertEquals(0, ClientSkills.getLevel(2));

        // Permission level 2 is enough to get the skill names as suggestions for the skill
        // argument.
        assertTrue(HOST.dispatcher.getCompletionSuggestions("/skils set Alex ", new CommandSourceStack(level, player, 2))
                .getList().containsAll(List.of("combat", "archery", "mining", "woodcutting", "farming", "defense")));
    }

    @Test
    void reloadReadsTheEditedConfig() throws IOException {
        Path common = FMLPaths.CONFIGDIR.get().resolve("skills/common.json");
        String before = Files.readString(common);
        try {
            // Lowers maxLevel on disk to 5, so setting 40 after the reload ends at 5.
            Files.writeString(common, before.replace("\"maxLevel\": 100", "\"maxLevel\": 5"));
            assertEquals(List.of("Skills config reloaded"), HOST.run(player, "/skils reload"));
            assertEquals(5, SkillsConfig.maxLevel);
            HOST.run(player, "/skils set Alex mining 40");
            assertEquals(5, ClientSkills.getLevel(2));
        } finally {
            Files.writeString(common, before);
            SkillsConfig.load();
        }
    }

    @Test
    void compatibilityFollowsTheLoadedModsAndAdvancements() {
        assertEquals("Vanilla only, no supported mods loaded", SkillsCompat.loadedAddonSummary());
        int defenseLines = ClientSkills.unlocks("defense").size();
        // Marking iceandfire as loaded changes the summary and adds one defense unlock line; the
        // finally block removes it again.
        ModList.get().loadedMods.add("iceandfire");
        try {
            assertEquals("Ice and Fire", SkillsCompat.loadedAddonSummary());
            assertEquals(defenseLines + 1, ClientSkills.unlocks("defense").size());
        } finally {
            ModList.get().loadedMods.remove("iceandfire");
        }

        // Grants every criterion of the_titan advancement.
        player.m_8960_().m_135996_(player.f_8924_.m_129889_().load(new ResourceLocation("dungeons_and_combat:the_titan"))).complete();
        int[] combat = {0, 20, 35};
        float[] health = new float[combat.length];
        for (int i = 0; i < combat.length; i++) {
            SkillTreeTest.skills(player).m_128405_("combat_level", combat[i]);
            // A player tick END event makes the mod recompute max health from the current combat
            // level.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            health[i] = player.m_21233_();
        }
        // At levels 0, 20 and 35, max health is 16, about 18.29 and 20, so the 4-point penalty
        // shrinks by 4/35 per level.
        assertArrayEquals(new float[]{16.0F, 20.0F - 4.0F * 15 / 35, 20.0F}, health, 1e-4F, "the titan's early penalty");
    }

    @Test
    void durabilityMixinIsConfiguredAndAddsTheStoredExtra() throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/skills.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Loads the first mixin listed in the config, by package plus class name.
        Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + config.getAsJsonArray("mixins").get(0).getAsString());
        // Takes the first method marked @Inject and checks that its target list includes m_41776_.
        Method injector = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
        assertTrue(Arrays.asList(injector.getAnnotation(Inject.class).method()).contains("m_41776_"));

        ItemStack pickaxe = new ItemStack(Items.f_42385_);
        int base = pickaxe.m_41776_();
        ForgeDurabilityHelper.setExtraDurability(pickaxe, 25);
        // The stored extra of 25 is added on top of the item's base value.
        assertEquals(base + 25, ForgeDurabilityHelper.getBoostedMaxDamage(pickaxe, base));
    }
}

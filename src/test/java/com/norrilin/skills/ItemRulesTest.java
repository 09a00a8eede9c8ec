/*
 * Tests the mod's item level requirements, skill bottles and chest-loot modifier by posting Forge
 * events and calling item methods in a fresh world with a new player, then checking the refusals,
 * the chat lines the player was told and the items that come out. Skill levels are written
 * straight into the player's persisted Skills tag, so the next event sees them with no XP gained.
 * tryEverything runs seven gated actions in a fixed order and returns one refusal flag per action;
 * the two level tests compare those flags with all-true and all-false lists. The loot tests force
 * chances by choosing a seed whose first random double passes a predicate, using helpers shared
 * from PlayJobsTest.
 */
package com.norrilin.skills;

import static com.norrilin.skills.PlayJobsTest.breaks;
import static com.norrilin.skills.PlayJobsTest.dropped;
import static com.norrilin.skills.PlayJobsTest.hold;
import static com.norrilin.skills.PlayJobsTest.post;
import static com.norrilin.skills.PlayJobsTest.seedWhere;
import static com.norrilin.skills.PlayJobsTest.skills;
import static com.norrilin.skills.PlayJobsTest.state;
import static com.norrilin.skills.PlayJobsTest.ticks;
import static com.norrilin.skills.PlayJobsTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 10 (item level requirements), 11 (skill bottles) and 12 (chest loot). */
class ItemRulesTest extends HostTest {
    /** A modded tool that no requirement entry names. */
    static final Item STEEL_PICKAXE = BuiltInRegistries.f_257033_.register("examplemod:steel_pickaxe",
            new Item(new Item.Properties().m_41503_(500)));

    @BeforeEach
    void worldHasRun() {
        ticks(level, 100);
    }

    /**
     * An id with no namespace, such as "iron_chestplate", resolves in the minecraft namespace as
     * ResourceLocation defines.
     */
    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /**
     * For "mining" this looks up skills:mining_skill_bottle; every bottle in these tests is found
     * through this name pattern.
     */
    static Item bottle(String skill) {
        return item("skills:" + skill + "_skill_bottle");
    }

    /**
     * Writes e.g. mining_level = 15 into the Skills tag directly, skipping XP; the at-level test
     * shows no message is told as a result.
     */
    void setLevel(String skill, int level) {
        skills(player).m_128405_(skill + "_level", level);
    }

    /** Breaks, uses, attacks, nocks, blocks, is saved by a totem and puts armor on: which of them were refused. */
    List<Boolean> tryEverything() {
        // Each step is gated by a skill, and the warning list in the first test follows this same
        // order: Mining, Archery twice, Combat, then Defense three times.
        hold(player, Items.f_42385_);
        boolean breakRefused = breaks(player, new BlockPos(0, 60, 0), state("stone"));
        hold(player, Items.f_42411_);
        // post returns true when a handler cancelled the event, which these tests read as refused.
        boolean useRefused = post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        // The nock flag is not post's return value: it counts as refused when a handler has set an
        // action on the event, as the list at the end reads it.
        player.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42737_));
        ArrowNockEvent nock = new ArrowNockEvent(player, player.m_21205_());
        post(nock);
        hold(player, Items.f_42383_);
        boolean attackRefused = post(new AttackEntityEvent(player, zombie(level)));
        player.m_5810_();
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
        player.m_6672_(InteractionHand.OFF_HAND);
        // This is the step that needs Defense 10: the block event is posted while the off-hand
        // item just placed is in use.
        boolean blockRefused = post(new ShieldBlockEvent(player));
        boolean totemRefused = post(new LivingUseTotemEvent(player, new ItemStack(Items.f_42747_)));
        // Armor refusal is judged by identity: the slot must no longer hold this exact stack, for
        // example because it was moved back to the inventory.
        ItemStack armor = new ItemStack(item("iron_chestplate"));
        player.m_8061_(EquipmentSlot.CHEST, armor);
        post(new LivingEquipmentChangeEvent(player, EquipmentSlot.CHEST, armor));
        return List.of(breakRefused, useRefused, nock.getAction() != null, attackRefused, blockRefused, totemRefused,
                player.m_6844_(EquipmentSlot.CHEST) != armor);
    }

    // Job 10

    @Test
    void belowTheRequiredLevelItemsAreRefusedWithAWarning() {
        // A new player has every level at 0, so all seven actions are refused.
        assertEquals(List.of(true, true, true, true, true, true, true), tryEverything());
        // The two Archery lines differ: the right-click step needs 4 and the nock step needs 8,
        // which is why the next test only has to set archery to 8.
        assertEquals(List.of("Requires Mining level 15 (you have 0)", "Requires Archery level 4 (you have 0)",
                "Requires Archery level 8 (you have 0)", "Requires Combat level 14 (you have 0)",
                "Requires Defense level 10 (you have 0)", "Requires Defense level 42 (you have 0)",
                "Requires Defense level 18 (you have 0)"), told(player));
        // The inventory had free slots, so the refused chestplate was put back there rather than
        // dropped.
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(item("iron_chestplate"))),
                "the armor went back to the inventory");
    }

    @Test
    void atTheRequiredLevelItemsPass() {
        // Each level is the highest requirement for that skill: archery 8 also covers the step
        // that needs 4, and defense 42 covers the steps that need 10 and 18.
        setLevel("mining", 15);
        setLevel("archery", 8);
        setLevel("combat", 14);
        setLevel("defense", 42);
        assertEquals(List.of(false, false, false, false, false, false, false), tryEverything());
        // Exactly at the required level nothing is refused or told, so the check passes when level
        // equals the requirement.
        assertEquals(List.of(), told(player));
    }

    @Test
    void warningsAreSpacedAndArmorWithNoRoomIsDropped() {
        hold(player, Items.f_42385_);
        assertTrue(breaks(player, new BlockPos(0, 60, 0), state("stone")));
        // A second break at the same tick is still refused but adds no second warning.
        assertTrue(breaks(player, new BlockPos(0, 60, 0), state("stone")));
        assertEquals(1, told(player).size(), "one warning within 25 ticks");
        // After 25 more ticks the same refusal warns again, giving two messages in total.
        ticks(level, 25);
        assertTrue(breaks(player, new BlockPos(0, 60, 0), state("stone")));
        assertEquals(2, told(player).size());

        // Filling all 36 main inventory slots leaves no room for the refused boots to go back.
        for (int slot = 0; slot < 36; slot++) {
            player.m_150109_().f_35974_.set(slot, new ItemStack(Items.f_42383_));
        }
        ItemStack armor = new ItemStack(item("diamond_boots"));
        player.m_8061_(EquipmentSlot.FEET, armor);
        post(new LivingEquipmentChangeEvent(player, EquipmentSlot.FEET, armor));
        // The feet slot ends up empty and the boots appear in the world as an item entity, which
        // dropped() collects.
        assertTrue(player.m_6844_(EquipmentSlot.FEET).m_41619_());
        assertEquals(List.of(item("diamond_boots")), dropped(level));
    }

    @Test
    void theConfigComesFirstAndUnnamedToolsGoByTheirMaterial() {
        hold(player, Items.f_42386_); // iron axe: the config says woodcutting 13, the tier rule would say 15
        // Woodcutting 13 lets the axe break the log, so the config's 13 is used rather than the
        // tier rule's 15.
        setLevel("woodcutting", 13);
        assertFalse(breaks(player, new BlockPos(0, 60, 0), state("oak_log")));

        hold(player, STEEL_PICKAXE); // no entry: a pickaxe by its name, steel 18
        setLevel("mining", 17);
        // Mining 17 is one below steel's 18 and is refused; at 18 the next break passes.
        assertTrue(breaks(player, new BlockPos(1, 60, 0), state("stone")));
        setLevel("mining", 18);
        assertFalse(breaks(player, new BlockPos(1, 60, 0), state("stone")));
    }

    // Job 11

    @Test
    void aSkillBottleGivesALevelAndAPointAndIsUsedUp() {
        // The right-click event is not cancelled for a bottle at level 0; the item's use method is
        // then called directly.
        ItemStack bottle = hold(player, bottle("mining"));
        assertFalse(post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
        bottle.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);

        // One bottle raises mining from 0 to 1 and adds one skill point, then the held stack is
        // used up.
        assertEquals(1, skills(player).m_128451_("mining_level"));
        assertEquals(1, skills(player).m_128451_("skill_points"));
        assertTrue(bottle.m_41619_());
        assertEquals(List.of("Mining raised to level 1!"), told(player));
        // Index 2 of the client mirror is mining, matching the bottle order below, where combat is
        // 0 and woodcutting 3.
        assertEquals(1, ClientSkills.getLevel(2));
        // Each creative tab event the host collected lists the six bottles in this order.
        for (BuildCreativeModeTabContentsEvent tab : HOST.creativeTabs) {
            assertEquals(List.of(bottle("combat"), bottle("archery"), bottle("mining"), bottle("woodcutting"),
                    bottle("farming"), bottle("defense")), tab.getEntries());
        }
    }

    @Test
    void aBottleAtMaxLevelIsRefusedAndCreativeKeepsIt() {
        setLevel("defense", 100);
        ItemStack bottle = hold(player, bottle("defense"));
        // At level 100 the use returns FAIL, the stack keeps its count of 1 and a max-level line
        // is told.
        InteractionResultHolder<ItemStack> refused = bottle.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.FAIL, refused.m_19089_());
        assertEquals(1, bottle.m_41613_());
        assertEquals(List.of("Defense is already at max level"), told(player));

        setLevel("defense", 50);
        // With this ability flag set, which the assertion message calls creative, the level still
        // rises from 50 to 51 but the stack count stays at 1.
        player.m_150110_().f_35937_ = true;
        bottle.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertEquals(51, skills(player).m_128451_("defense_level"));
        assertEquals(1, bottle.m_41613_(), "creative keeps the bottle");
    }

    // Job 12

    /** A chest of the table, rolled with a seed whose first roll passes the test, then opened. */
    List<Item> unpack(String table, java.util.function.DoublePredicate roll) {
        // A 27-slot chest holds the table id and the chosen seed; the loot is only rolled when the
        // player opens it on the next two lines.
        RandomizableContainerBlockEntity chest = new RandomizableContainerBlockEntity(new BlockPos(5, 60, 5), 27,
                new ResourceLocation(table), seedWhere(roll));
        level.m_151523_(chest);
        chest.m_59640_(player);
        List<Item> loot = new ArrayList<>();
        // Collects the items of non-empty slots in slot order.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            if (!chest.m_8020_(slot).m_41619_()) {
                loot.add(chest.m_8020_(slot).m_41720_());
            }
        }
        return loot;
    }

    @Test
    void theDataDrivenModifierPutsAThemedBottleInChestLoot() {
        // Exactly one global loot modifier is loaded, and its codec is the same object registered
        // as skills:skill_bottle_chest_loot.
        List<IGlobalLootModifier> modifiers = LootModifierManager.getAllLootMods();
        assertEquals(1, modifiers.size());
        assertSame(Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                .getValue(new ResourceLocation("skills:skill_bottle_chest_loot")), modifiers.get(0).codec());

        // With a first roll under 0.01 each table yields its themed bottle: the dungeon and
        // weaponsmith give combat, the forest cabin woodcutting and the plains house farming.
        assertEquals(List.of(bottle("combat")), unpack("minecraft:chests/simple_dungeon", roll -> roll < 0.01));
        assertEquals(List.of(bottle("combat")), unpack("minecraft:chests/village/village_weaponsmith", roll -> roll < 0.01));
        assertEquals(List.of(bottle("woodcutting")), unpack("skills:chests/forest_cabin", roll -> roll < 0.01));
        assertEquals(List.of(bottle("farming")), unpack("minecraft:chests/village/village_plains_house", roll -> roll < 0.01));
    }

    @Test
    void chestBottlesAreRareSingleAndNeverInBossChests() {
        // A roll above 0.02 gives no bottle, while the end city table and an entity table give
        // none even with a roll under 0.01.
        assertEquals(List.of(), unpack("minecraft:chests/simple_dungeon", roll -> roll > 0.02));
        assertEquals(List.of(), unpack("minecraft:chests/end_city_treasure", roll -> roll < 0.01));
        assertEquals(List.of(), unpack("minecraft:entities/zombie", roll -> roll < 0.01));

        // The loot already holds a mining bottle; with a lucky roll it still comes back with one
        // item, so no second bottle is added.
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(List.of(new ItemStack(bottle("mining"))));
        LootContext lucky = new LootContext(new ResourceLocation("chests/simple_dungeon"),
                RandomSource.m_216335_(seedWhere(roll -> roll < 0.01)));
        assertEquals(1, LootModifierManager.modifyLoot(loot, lucky).size());
    }
}

/*
 * Drives the skill tree screen, skill point buying and the active-skill keys on the running host,
 * then checks the saved player tag, the client mirror in ClientSkills and the chat lines the
 * player was told. Screens are rendered into a Recorder, which keeps text, tooltips and the
 * centres of veiled nodes. find renders once, then hovers each veiled centre until a tooltip's
 * first line names the node. Helpers write the saved tag directly and then sync it, so a screen
 * built afterwards shows the new state. Each test closes the open screen at the end, so the next
 * one starts with none.
 */
package com.norrilin.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrilin.skills.client.SkillQuickMenuScreen;
import com.norrilin.skills.network.SkillNetworkHandler;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SkillTreeTest extends HostTest {
    /** Draws nothing, but keeps the text and tooltips a screen or the HUD asks for. */
    static class Recorder extends GuiGraphics {
        final List<String> text = new ArrayList<>();
        final List<String> tooltip = new ArrayList<>();
        /**
         * One entry per matching draw call, so a node drawn twice in a frame is listed twice.
         */
        final List<int[]> lockedNodes = new ArrayList<>();

        @Override
        public void m_280509_(int x1, int y1, int x2, int y2, int color) {
            if (color == 0x4A5D6470 || color == 0x78161A20) { // the veil over a locked node
                // Integer midpoint of the corners, so hovering there lands inside the node; e.g.
                // corners 10 and 31 give 20.
                lockedNodes.add(new int[]{(x1 + x2) / 2, (y1 + y2) / 2});
            }
        }

        @Override
        public void m_280137_(Font font, String s, int x, int y, int color) {
            // Every string is kept, whatever its position or colour.
            text.add(s);
        }

        @Override
        public void m_280666_(Font font, List<Component> lines, int x, int y) {
            // Lines are flattened to plain text so tests can compare strings; the list grows
            // across calls on the same Recorder.
            lines.forEach(line -> tooltip.add(line.getString()));
        }
    }

    /**
     * The compound under "Skills" in the player's persistent data; every helper and assertion here
     * reads or writes the skill state through it.
     */
    static CompoundTag skills(net.minecraft.world.entity.player.Player player) {
        return player.getPersistentData().m_128469_("Skills");
    }

    static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** Sets tree nodes unlocked in the saved masks and tells the client, as a log-in would. */
    static void unlock(net.minecraft.server.level.ServerPlayer player, int... nodes) {
        // Mutates the live tag in place, so no write-back is needed before the sync.
        CompoundTag tag = skills(player);
        for (int node : nodes) {
            // Nodes 0 to 63 use the first mask and 64 up use the extra one; e.g. node 70 sets bit
            // 6 of tree_unlocked_mask_extra.
            String key = node < 64 ? "tree_unlocked_mask" : "tree_unlocked_mask_extra";
            // % binds tighter than <<, so the shift is node % 64, and the 1L keeps the shift
            // 64-bit; an int 1 would wrap at 32.
            tag.m_128356_(key, tag.m_128454_(key) | 1L << node % 64);
        }
        // Without this the client still shows the old masks, and the screen would draw the node as
        // locked.
        SkillsMod.syncToClient(player);
    }

    /**
     * Sets spendable and earned points to the same value, as if the player had earned them all.
     */
    void points(int points) {
        skills(player).m_128405_("skill_points", points);
        skills(player).m_128405_("skill_points_earned", points);
        SkillsMod.syncToClient(player);
    }

    static List<String> tooltipAt(Screen screen, int x, int y) {
        // A fresh Recorder per call, so the tooltip holds only the lines of this one render at (x,
        // y).
        Recorder graphics = new Recorder();
        screen.m_88315_(graphics, x, y, 0f);
        return graphics.tooltip;
    }

    /** Where the tree page shows the locked node of this name: the veiled node whose tooltip names it. */
    static int[] find(Screen screen, String name) {
        Recorder graphics = new Recorder();
        // Only locked nodes are veiled, so find cannot locate a node once it is unlocked; callers
        // keep its position from before.
        screen.m_88315_(graphics, 0, 0, 0f);
        for (int[] at : graphics.lockedNodes) {
            List<String> tip = tooltipAt(screen, at[0], at[1]);
            if (!tip.isEmpty() && tip.get(0).equals(name)) {
                return at;
            }
        }
        // Fails the test with the node's name rather than returning null.
        throw new AssertionError("no node " + name);
    }

    static void key(int glfwKey) {
        // Key press (action 1) followed by release (action 0).
        HOST.minecraft.keyInput(glfwKey, 0, 1, 0);
        HOST.minecraft.keyInput(glfwKey, 0, 0, 0);
    }

    @AfterEach
    void closeScreen() {
        // Setting a null screen closes whatever a test left open.
        HOST.minecraft.m_91152_(null);
    }

    @Test
    void holdingAnAvailableNodeOnTheTreeUnlocksIt() {
        // One point is enough for Combat Instinct, which is node 0 in the checks below.
        points(1);
        SkillsScreen screen = new SkillsScreen(null, true);
        HOST.minecraft.m_91152_(screen);
        int[] at = find(screen, "Combat Instinct");

        // Press, hold for 34 screen ticks, then release; a plain click does not unlock, as the
        // next test shows.
        screen.m_6375_(at[0], at[1], 0);
        for (int tick = 0; tick < 34; tick++) {
            screen.m_86600_();
        }
        screen.m_6348_(at[0], at[1], 0);

        // The unlock is checked on every side: the server mask, the spent point, the client
        // mirror, the chat line and the tooltip.
        assertTrue(SkillsMod.isTreeSkillUnlocked(player, 0));
        assertEquals(0, skills(player).m_128451_("skill_points"));
        assertTrue(ClientSkills.isTreeSkillUnlocked(0));
        assertTrue(told(player).contains("Unlocked Combat Instinct!"), told(player).toString());
        assertTrue(tooltipAt(screen, at[0], at[1]).contains("Unlocked"));
    }

    @Test
    void theTreeTellsWhyANodeCannotBeUnlocked() {
        points(1);
        SkillsScreen screen = new SkillsScreen(null, true);
        HOST.minecraft.m_91152_(screen);
        // Kept because find cannot see Combat Instinct again once node 0 is unlocked below.
        int[] instinct = find(screen, "Combat Instinct");
        click(screen, instinct);
        assertFalse(SkillsMod.isTreeSkillUnlocked(player, 0), "a click without holding unlocks nothing");

        // Each click below hits a different refusal, matching the four expected messages in order.
        click(screen, find(screen, "Blade Rift"));
        // unlock sets the mask without spending, so the player's single point remains, as the last
        // check confirms.
        unlock(player, 0);
        click(screen, find(screen, "Blade Rift"));
        unlock(player, 1);
        click(screen, find(screen, "Silent Death"));
        click(screen, instinct);
        assertEquals(List.of("Unlock a connected skill first", "Not enough skill points: need 2, have 1",
                "Requires Combat level 16 (you have 0)", "Combat Instinct is already unlocked"), told(player));
        assertEquals(1, skills(player).m_128451_("skill_points"));
    }

    static void click(Screen screen, int[] at) {
        screen.m_6375_(at[0], at[1], 0);
        screen.m_6348_(at[0], at[1], 0);
    }

    static Button button(Screen screen, String message) {
        Recorder graphics = new Recorder();
        screen.m_88315_(graphics, 0, 0, 0f);
        // Renders first, then takes the first widget whose message matches; orElseThrow throws
        // NoSuchElementException if none does.
        return screen.m_6702_().stream().filter(b -> b.m_6035_().getString().equals(message)).findFirst().orElseThrow();
    }

    static void press(Screen screen, Button button) {
        // Clicks two pixels inside the top-left corner, so the press lands within the button's
        // bounds.
        screen.m_6375_(button.m_252754_() + 2, button.m_252907_() + 2, 0);
        screen.m_6348_(button.m_252754_() + 2, button.m_252907_() + 2, 0);
    }

    @Test
    void theBuyButtonSpendsFiftyThenSeventyFiveExperiencePoints() {
        // 130 points: paying 50 leaves 80, then paying 75 leaves 5.
        player.m_6756_(130);
        SkillsScreen screen = new SkillsScreen(null, true);
        HOST.minecraft.m_91152_(screen);

        press(screen, button(screen, "Buy Point"));
        assertEquals(80, player.f_36079_);
        press(screen, button(screen, "Buy Point"));
        assertEquals(5, player.f_36079_);
        assertFalse(button(screen, "Buy Point").f_93623_, "the screen greys the button out below the cost");
        // Sent straight to the server, bypassing the greyed button, so the server's own refusal is
        // tested: the cost is 100 and the player has 5.
        SkillsNetwork.sendToServer(new SkillPointPurchaseRequestPacket());

        assertEquals(5, player.f_36079_);
        assertEquals(2, skills(player).m_128451_("skill_points"));
        // The client is told the next price, which has risen to 100 after two buys.
        assertEquals(100, ClientSkills.getSkillPointBuyXpCost());
        assertEquals(List.of("Bought a skill point for 50 XP", "Bought a skill point for 75 XP",
                "Not enough XP: need 100, have 5"), told(player));
    }

    @Test
    void pointsCostAtMost500AndStopAtTheCap() {
        // With 40 already bought, the next point costs 500, so 600 drops to 100.
        skills(player).m_128405_("skill_points_bought", 40);
        player.m_6756_(600);
        SkillsNetwork.sendToServer(new SkillPointPurchaseRequestPacket());
        assertEquals(100, player.f_36079_);
        // An oversized point count makes the server refuse further purchases, and the cost shown
        // to the client drops to 0.
        skills(player).m_128405_("skill_points", 100_000);
        SkillsNetwork.sendToServer(new SkillPointPurchaseRequestPacket());
        assertEquals(List.of("Bought a skill point for 500 XP", "You can't buy more skill points"), told(player));
        assertEquals(0, ClientSkills.getSkillPointBuyXpCost());
    }

    @Test
    void keysUseSwitchAndPickActiveSkills() {
        unlock(player, 1, 16);
        player.m_8061_(EquipmentSlot.MAINHAND, stack("minecraft:iron_sword"));
        player.m_8061_(EquipmentSlot.OFFHAND, stack("minecraft:shield"));
        player.m_6853_(true);

        // The first V uses Blade Rift; the second hits its 35-second cooldown.
        key(GLFW.GLFW_KEY_V);
        key(GLFW.GLFW_KEY_V);
        // The cooldown is stored as a game time later than the current one.
        assertTrue(skills(player).m_128469_("active_cooldowns").m_128454_("combat_blade_rift") > level.m_46467_());
        // B moves the selection on to Guard Stance.
        key(GLFW.GLFW_KEY_B);
        assertEquals("defense_guard_stance", skills(player).m_128461_("selected_active_skill"));

        HOST.minecraft.keyInput(GLFW.GLFW_KEY_G, 0, 1, 0); // held: releasing it picks the hovered entry
        Screen menu = assertInstanceOf(SkillQuickMenuScreen.class, HOST.minecraft.f_91080_);
        // A click at this offset from the centre of the quick menu picks Guard Stance and closes
        // the menu; the release of G then activates it.
        menu.m_6375_(menu.f_96543_ / 2 + 66, menu.f_96544_ / 2 + 38, 0);
        assertNull(HOST.minecraft.f_91080_);
        HOST.minecraft.keyInput(GLFW.GLFW_KEY_G, 0, 0, 0);
        assertTrue(skills(player).m_128469_("temporary_states").m_128454_("guard_stance") > level.m_46467_());
        assertEquals(List.of("Skill activated!", "Blade Rift is on cooldown: 35 s left", "Active skill: Guard Stance",
                "Guard Stance active"), told(player));
    }

    @Test
    void activeSkillsNeedTheirUnlockTheirContextAndNoCooldown() {
        // With nothing unlocked, V only reports that no active skill is unlocked.
        key(GLFW.GLFW_KEY_V);
        unlock(player, 16);
        player.m_8061_(EquipmentSlot.OFFHAND, stack("minecraft:shield"));
        key(GLFW.GLFW_KEY_V);
        HOST.minecraft.keyInput(GLFW.GLFW_KEY_G, 0, 1, 0);
        Screen menu = HOST.minecraft.f_91080_;
        // Picking a locked entry from the menu, plus the named request after it, must not activate
        // anything.
        menu.m_6375_(menu.f_96543_ / 2 - 66, menu.f_96544_ / 2 + 38, 0); // the locked reflecting shield
        HOST.minecraft.keyInput(GLFW.GLFW_KEY_G, 0, 0, 0);
        SkillNetworkHandler.sendUseNamedSkill("defense_reflecting_shield");
        SkillNetworkHandler.sendUseNamedSkill("defense_guard_stance");
        SkillNetworkHandler.sendUseNamedSkill("defense_guard_stance");
        // 1200 level ticks is 60 seconds at 20 ticks per second, which outlasts Guard Stance's
        // 60-second cooldown, so the last use succeeds.
        for (int tick = 0; tick < 1200; tick++) {
            level.tick();
        }
        SkillNetworkHandler.sendUseNamedSkill("defense_guard_stance");
        assertEquals(List.of("No active skills unlocked", "Guard Stance: needs a shield or armor, use it from the skill menu",
                "This skill is not unlocked yet", "Guard Stance active", "Guard Stance is on cooldown: 60 s left",
                "Guard Stance active"), told(player));
    }
}

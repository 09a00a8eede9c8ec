/*
 * Tests the client side of the mod on the shared host: key mappings and key presses, the skills
 * and quick-menu screens, HUD overlays, ore-sense outlines, skill visuals, tooltips and the clone
 * renderer. Screens are drawn into GuiGraphics objects that record text, fills and blitted
 * textures, and draw also checks that each blitted skills texture is packaged. Packets sent
 * through SkillsNetwork and commands run through HOST show up on the client in the same process,
 * so each test sends from the server side and checks what the client shows. A screen left open by
 * any test is closed afterwards.
 */
package com.norrilin.skills;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norrilin.skills.client.PlayerCloneRenderer;
import com.norrilin.skills.client.SkillQuickMenuScreen;
import com.norrilin.skills.effect.SkillEffectType;
import com.norrilin.skills.entity.PlayerCloneEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientJobsTest extends HostTest {
    final Minecraft mc = HOST.minecraft;

    @AfterEach
    void closeScreen() {
        mc.m_91152_(null);
    }

    /**
     * Passes key and action to keyInput with 0 for the other two arguments; as in GLFW, action 1
     * is a press and 0 a release.
     */
    void key(int key, int action) {
        mc.keyInput(key, 0, action, 0);
    }

    /** The textures blitted by the last {@link #draw}. */
    static final List<ResourceLocation> blitted = new ArrayList<>();

    /** Draws {@code screen}; every {@code skills:} texture it blits must be packaged as {@code assets/skills/<path>}. */
    static List<String> draw(Screen screen, int mouseX, int mouseY) {
        // Cleared first so that blitted holds only this draw's textures, which later checks rely
        // on, such as the quick menu's four blits.
        blitted.clear();
        // Only the m_280163_ overload is overridden, so blits through any other overload are not
        // recorded.
        GuiGraphics graphics = new GuiGraphics() {
            @Override
            public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                    int textureWidth, int textureHeight) {
                blitted.add(texture);
            }
        };
        screen.m_88315_(graphics, mouseX, mouseY, 0f);
        // Textures outside the skills namespace are not checked. For example,
        // skills:textures/gui/button_normal.png must be found as the classpath resource
        // assets/skills/textures/gui/button_normal.png.
        for (ResourceLocation texture : blitted) {
            assertTrue(!texture.m_135827_().equals("skills") || ClientJobsTest.class.getClassLoader()
                    .getResource("assets/skills/" + texture.m_135815_()) != null, "missing texture " + texture);
        }
        return graphics.drawn;
    }

    /** Clicks the visible button labelled {@code label} in the open screen. */
    void click(String label) {
        Screen screen = mc.f_91080_;
        // Only buttons with f_93624_ set are considered, and the first with a matching label wins.
        // The press goes one pixel inside its top-left corner and must return true before the
        // release is sent at the same point.
        Button button = screen.m_6702_().stream().filter(b -> b.f_93624_ && b.m_6035_().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        assertTrue(screen.m_6375_(button.m_252754_() + 1, button.m_252907_() + 1, 0));
        screen.m_6348_(button.m_252754_() + 1, button.m_252907_() + 1, 0);
    }

    static GuiGraphics hud() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(VanillaGuiOverlay.CROSSHAIR.type(), graphics, 0f));
        return graphics;
    }

    /**
     * Keeps only the boxes centred on the block on x and y, where min plus max equals twice the
     * coordinate plus 1. For x 7, a box from 7 to 8 gives 15 = 2*7+1. z is not compared.
     */
    static List<AABB> boxesAt(BlockPos pos) {
        LevelRenderer.lineBoxes.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera(Vec3.f_82478_)));
        return LevelRenderer.lineBoxes.stream().map(LevelRenderer.LineBox::box)
                .filter(box -> Math.abs(box.f_82288_ + box.f_82291_ - 2 * pos.m_123341_() - 1) < 1e-6
                        && Math.abs(box.f_82289_ + box.f_82292_ - 2 * pos.m_123342_() - 1) < 1e-6).toList();
    }

    // Job 17: the four mappings are registered; R opens the skills screen on its tree page; keys do nothing while a screen is open.
    @Test
    void keysAreRegisteredAndROpensTheTreePage() {
        assertEquals(4, mc.f_91066_.keyMappings.size());
        for (int key : new int[] {GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_G}) {
            assertTrue(mc.f_91066_.keyMappings.stream().anyMatch(mapping -> mapping.m_90832_(key, 0)), "key " + key);
        }
        key(GLFW.GLFW_KEY_R, 1);
        key(GLFW.GLFW_KEY_R, 0);
        Screen screen = mc.f_91080_;
        assertInstanceOf(SkillsScreen.class, screen);
        List<String> drawn = draw(screen, 0, 0);
        // Either wording of the zero point count is accepted.
        assertTrue(drawn.contains("Skill points: 0") || drawn.contains("Points: 0"), drawn::toString);
        assertTrue(drawn.contains("List"));
        assertFalse(drawn.contains("Levels and XP"));
        for (String folder : List.of("basic/", "combo/", "stats/")) {
            assertTrue(blitted.stream().anyMatch(t -> t.m_135815_().startsWith("textures/gui/skill_tree/" + folder)), folder);
        }

        key(GLFW.GLFW_KEY_G, 1);
        key(GLFW.GLFW_KEY_G, 0);
        key(GLFW.GLFW_KEY_R, 1);
        assertSame(screen, mc.f_91080_);
    }

    // Job 18: inventory "Skills" button -> skills page (levels and XP from ClientSkills) -> unlocks page -> back to the inventory.
    @Test
    void inventoryButtonOpensTheSkillsScreenAndItsPages() {
        // Sets mining to level 12 and adds 5 XP, so the page must show "Lv. 12" and 5 out of
        // SkillsConfig.xpToNext(12).
        HOST.run(player, "skils set Alex mining 12");
        HOST.run(player, "skils addxp Alex mining 5");
        InventoryScreen inventory = new InventoryScreen(player);
        mc.m_91152_(inventory);
        draw(inventory, 0, 0);
        assertTrue(blitted.contains(new ResourceLocation("skills", "textures/gui/button_normal.png")), blitted::toString);
        click("Skills");
        Screen screen = mc.f_91080_;
        assertInstanceOf(SkillsScreen.class, screen);

        List<String> drawn = new ArrayList<>(draw(screen, 0, 0));
        // The texts of the draws before and after m_6050_ at (480, 270) with -3 are combined, so
        // the heading, the six categories and the level line may sit in either draw.
        screen.m_6050_(480, 270, -3);
        drawn.addAll(draw(screen, 0, 0));
        assertTrue(drawn.contains("Levels and XP"));
        for (String skill : List.of("Combat", "Archery", "Mining", "Woodcutting", "Farming", "Defense")) {
            assertTrue(drawn.contains(skill), skill);
        }
        assertTrue(drawn.contains("Lv. 12"));
        assertTrue(drawn.contains("5/" + SkillsConfig.xpToNext(12) + " XP"), drawn::toString);

        click("Unlocks");
        // Joined into one string so each expected line, including every
        // ClientSkills.unlocks("combat") entry and the addon summary, is found with contains.
        String page = String.join(" ", draw(screen, 0, 0));
        assertTrue(page.contains("What your levels unlock"));
        assertTrue(page.contains("Compatibility " + SkillsCompat.loadedAddonSummary()), page);
        for (String line : ClientSkills.unlocks("combat")) {
            assertTrue(page.contains(line), line);
        }
        assertFalse(page.contains("Levels and XP"));

        click("Back");
        assertSame(inventory, mc.f_91080_);
    }

    // Job 19: G opens the quick menu; hovering chooses an entry, the choice stays; releasing G closes the menu.
    @Test
    void quickMenuHoverChoosesAndReleasingGCloses() {
        key(GLFW.GLFW_KEY_G, 1);
        Screen menu = mc.f_91080_;
        assertInstanceOf(SkillQuickMenuScreen.class, menu);
        // The idle menu blits exactly four textures. Pointing 58 above (480, 270) shows Hunter's
        // Mark as not unlocked, and the draw back at (0, 0) still names it, so the choice lasts
        // after the hover. Pointing 66 right and 38 below picks Guard Stance, which replaces it.
        assertTrue(draw(menu, 0, 0).contains("Point at a skill to select it"));
        assertEquals(4, blitted.size());
        List<String> hovered = draw(menu, 480, 270 - 58);
        assertTrue(hovered.containsAll(List.of("Hunter's Mark", "This skill is not unlocked yet")), hovered::toString);
        assertTrue(draw(menu, 0, 0).contains("Hunter's Mark"));
        assertTrue(draw(menu, 480 + 66, 270 + 38).contains("Guard Stance"));
        assertFalse(draw(menu, 0, 0).contains("Hunter's Mark"));

        key(GLFW.GLFW_KEY_G, 0);
        assertNull(mc.f_91080_);
    }

    // Job 20: aim indicator and clone timer are drawn on the crosshair overlay until they run out.
    @Test
    void hudShowsAimIndicatorAndCloneTimerUntilTheyRunOut() throws InterruptedException {
        // The fill colour 0xFF35E85D and the text "00:01" come from these two packets. After a 600
        // ms sleep both are gone, so a lifetime given as 10 runs out in less than 600 ms of real
        // time.
        SkillsNetwork.sendAimIndicator(player, true, 0.9f, 10);
        SkillsNetwork.sendCloneTimer(player, true, 10);
        GuiGraphics shown = hud();
        assertTrue(shown.fills.stream().anyMatch(fill -> fill.color() == 0xFF35E85D));
        assertTrue(shown.drawn.contains("00:01"), shown.drawn::toString);

        // With f_92062_ true the overlay draws no fills; finally resets the flag so later tests
        // draw normally. The hotbar overlay event below draws nothing, so only the crosshair
        // overlay carries these.
        mc.f_91066_.f_92062_ = true;
        try {
            assertTrue(hud().fills.isEmpty());
        } finally {
            mc.f_91066_.f_92062_ = false;
        }
        GuiGraphics other = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar")), other, 0f));
        assertTrue(other.fills.isEmpty());

        Thread.sleep(600);
        GuiGraphics later = hud();
        assertTrue(later.fills.isEmpty() && later.drawn.isEmpty());
    }

    // Job 20: an ore-sense glow is outlined until the client level's time passes it; dash invisibility hides the player.
    @Test
    void oreSenseHighlightExpiresAndHiddenPlayersAreNotRendered() {
        BlockPos pos = new BlockPos(7, -20, 3);
        // Colour 0xFFAA00 is split into red 1.0, green 0xAA/255 and blue 0. The two boxes stay
        // through four level ticks and are gone after the fifth, matching the 5 passed here.
        SkillsNetwork.sendOreSenseGlow(player, pos, 0xFFAA00, 5);
        assertEquals(2, boxesAt(pos).size());
        assertTrue(LevelRenderer.lineBoxes.stream().anyMatch(box -> box.red() == 1.0f && box.green() == 0xAA / 255f
                && box.blue() == 0f));
        for (int i = 0; i < 4; i++) {
            level.tick();
        }
        assertEquals(2, boxesAt(pos).size());
        level.tick();
        assertTrue(boxesAt(pos).isEmpty());

        // Only the second player, whose effect has all three trailing flags false, has its render
        // cancelled. The host player, with the effect built by the five-argument constructor, is
        // still drawn.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player)));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 120, 0, false, true));
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player)));
        ServerPlayer dashed = join(level, "Dasher");
        dashed.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 120, 0, false, false, false));
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(dashed)));
    }

    // Job 21: a skill visual reaches the particle engine and the sound manager within the budget, and nothing when turned off.
    @Test
    void skillVisualsPlayWithinTheBudgetAndNotWhenOff() {
        List<?> particles = mc.f_91061_.added;
        List<?> sounds = mc.m_91106_().played;
        particles.clear();
        sounds.clear();
        // With default settings, one GENERIC visual gives 18 particles and one sound, and sets
        // swinging on the player. With a budget of 10 and LOW quality, the same call gives 5. With
        // particles and sounds turned off, even BLADE_RIFT with 3f gives nothing. finally restores
        // the four settings for the other tests.
        SkillsNetwork.sendVisual(player, SkillEffectType.GENERIC, player.m_20182_(), null, null, 1f, 20);
        assertEquals(18, particles.size());
        assertEquals(1, sounds.size());
        assertSame(SoundEvents.f_11871_, mc.m_91106_().played.get(0).sound());
        assertTrue(player.swinging);

        int budget = SkillsConfig.maxParticlesPerSkill;
        String quality = SkillsConfig.skillEffectQuality;
        try {
            SkillsConfig.maxParticlesPerSkill = 10;
            SkillsConfig.skillEffectQuality = "LOW";
            particles.clear();
            SkillsNetwork.sendVisual(player, SkillEffectType.GENERIC, player.m_20182_(), null, null, 1f, 20);
            assertEquals(5, particles.size());

            SkillsConfig.skillParticlesEnabled = false;
            SkillsConfig.skillSoundsEnabled = false;
            particles.clear();
            sounds.clear();
            SkillsNetwork.sendVisual(player, SkillEffectType.BLADE_RIFT, player.m_20182_(), null, null, 3f, 20);
            assertTrue(particles.isEmpty() && sounds.isEmpty());
        } finally {
            SkillsConfig.maxParticlesPerSkill = budget;
            SkillsConfig.skillEffectQuality = quality;
            SkillsConfig.skillParticlesEnabled = true;
            SkillsConfig.skillSoundsEnabled = true;
        }
    }

    static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        // Starts the list with a "Name" line so the handler's lines follow it, and returns every
        // line as a plain string.
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("Name")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    // Job 22: requirement, current level and availability lines; the food-bonus line for a stack that carries one.
    @Test
    void tooltipsShowRequirementsAndFoodBonus() {
        // The level parsed from the requirement line is then set by command, so the same item
        // reads "You can use this". With a null player only the requirement line is added. The
        // food stack gets no line until SkillsFoodExtraNutrition is set to 2 in its tag.
        List<String> low = tooltip(new ItemStack(Items.f_42385_), player);
        String requires = low.get(1);
        assertTrue(requires.startsWith("Requires Mining level "), low::toString);
        int needed = Integer.parseInt(requires.substring(requires.lastIndexOf(' ') + 1));
        assertEquals(List.of("Name", requires, "Your level: 0", "Your level is too low"), low);

        HOST.run(player, "skils set Alex mining " + needed);
        assertEquals(List.of("Name", requires, "Your level: " + needed, "You can use this"),
                tooltip(new ItemStack(Items.f_42385_), player));
        assertEquals(List.of("Name", requires), tooltip(new ItemStack(Items.f_42385_), null));

        ItemStack food = new ItemStack(Items.f_42405_);
        assertEquals(List.of("Name"), tooltip(food, player));
        food.m_41784_().m_128405_("SkillsFoodExtraNutrition", 2);
        assertEquals(List.of("Name", "Cooking bonus: +2 nutrition"), tooltip(food, player));
    }

    // Job 23: the clone renderer is registered for the clone's type, builds from the provider's context, and wears the owner's skin.
    @Test
    void cloneRendererIsRegisteredAndBuilds() {
        // The provider comes from the renderers event the host posted, looked up under the clone's
        // entity type. The renderer's m_5478_ for a clone set up from the player must equal the
        // player's m_108560_.
        EntityRendererProvider<?> provider = HOST.renderers.renderers.get(SkillsMod.PLAYER_CLONE.get());
        PlayerCloneRenderer renderer = assertInstanceOf(PlayerCloneRenderer.class,
                provider.create(new EntityRendererProvider.Context()));
        PlayerCloneEntity clone = new PlayerCloneEntity(SkillsMod.PLAYER_CLONE.get(), level);
        clone.configureFromOwner(player, 100);
        assertEquals(player.m_108560_(), renderer.m_5478_(clone));
    }
}

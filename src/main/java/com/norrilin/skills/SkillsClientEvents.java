/*
 * Client-side hooks that add a textured Skills button to the inventory screen to open
 * SkillsScreen, and cancel player rendering under an invisibility effect unless m_19572_ is true.
 * The nested mod-bus class registers PlayerCloneRenderer for the PLAYER_CLONE entity type. The
 * outer class listens on the Forge bus and the nested one on the mod bus, both only on the client
 * dist.
 */
package com.norrilin.skills;

import com.norrilin.skills.client.PlayerCloneRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "skills", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkillsClientEvents {
    private static final int INVENTORY_BUTTON_WIDTH = 56;
    private static final int INVENTORY_BUTTON_HEIGHT = 20;
    private static final ResourceLocation BUTTON_NORMAL_TEXTURE = texture("gui/button_normal.png");
    private static final ResourceLocation BUTTON_HOVER_TEXTURE = texture("gui/button_hover.png");

    private SkillsClientEvents() {
    }

    @SubscribeEvent
    public static void onScreenInit(final ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof InventoryScreen)) {
            return;
        }
        // Position is relative to the screen centre; e.g. a 480×270 screen gives x = 240 - 88 =
        // 152 and y = max(4, 135 - 107) = 28, while a very short screen pins y at 4.
        int x = screen.f_96543_ / 2 - 88;
        int y = Math.max(4, screen.f_96544_ / 2 - 107);
        event.addListener(new InventorySkillsButton(x, y, screen));
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(final RenderPlayerEvent.Pre event) {
        MobEffectInstance invisibility = event.getEntity().m_21124_(MobEffects.f_19609_);
        // A null instance means no invisibility; the render is cancelled only when the effect is
        // present and m_19572_ returns false.
        if (invisibility != null && !invisibility.m_19572_()) {
            event.setCanceled(true);
        }
    }

    /**
     * Resolves paths under the skills namespace's textures folder, e.g. gui/button_normal.png.
     */
    private static ResourceLocation texture(String path) {
        return new ResourceLocation("skills", "textures/" + path);
    }

    @Mod.EventBusSubscriber(modid = "skills", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientModEvents {
        private ClientModEvents() {
        }

        @SubscribeEvent
        public static void registerEntityRenderers(final EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(SkillsMod.PLAYER_CLONE.get(), PlayerCloneRenderer::new);
        }
    }

    /**
     * Keeps the parent screen, which the click action also passes to the new SkillsScreen.
     */
    private static final class InventorySkillsButton extends Button {
        private final Screen parent;

        private InventorySkillsButton(int x, int y, Screen parent) {
            super(x, y, INVENTORY_BUTTON_WIDTH, INVENTORY_BUTTON_HEIGHT, Component.m_237113_("Skills"),
                    button -> Minecraft.m_91087_().m_91152_(new SkillsScreen(parent)), f_252438_);
            this.parent = parent;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Picks the hover texture when m_198029_ is true and draws it with the button's own
            // width and height as both draw and texture size.
            ResourceLocation texture = m_198029_() ? BUTTON_HOVER_TEXTURE : BUTTON_NORMAL_TEXTURE;
            graphics.m_280163_(texture, m_252754_(), m_252907_(), 0.0F, 0.0F, this.f_93618_, this.f_93619_,
                    this.f_93618_, this.f_93619_);
            // The label is drawn at the button's horizontal middle, 6 pixels below its top, in
            // colour 0xFFFFE6A6.
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + this.f_93618_ / 2,
                    m_252907_() + 6, 0xFFFFE6A6);
        }
    }
}

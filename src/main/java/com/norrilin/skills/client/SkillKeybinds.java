/*
 * Declares four client key mappings for the skills feature, registers them on the mod event bus,
 * and checks them on the Forge event bus whenever an InputEvent.Key arrives. The handler either
 * opens a screen (the skill tree or SkillQuickMenuScreen) or sends a use or switch request through
 * SkillNetworkHandler. SkillQuickMenuScreen reaches the G mapping only through the two
 * package-private helpers, so the fields themselves stay private here.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillsScreen;
import com.norrilin.skills.network.SkillNetworkHandler;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

public final class SkillKeybinds {
    /**
     * All four mappings use the IN_GAME conflict context and share one category key; their default
     * keys are R for the tree, V for use, B for switch and G for the quick menu.
     */
    private static final KeyMapping OPEN_SKILL_TREE = new KeyMapping(
            "key.skills.open_tree",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.skills");

    private static final KeyMapping USE_ACTIVE_SKILL = new KeyMapping(
            "key.skills.use_active",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.skills");

    private static final KeyMapping SWITCH_ACTIVE_SKILL = new KeyMapping(
            "key.skills.switch_active",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.skills");

    private static final KeyMapping OPEN_ACTIVE_MENU = new KeyMapping(
            "key.skills.open_active_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.skills");

    private SkillKeybinds() {
    }

    /**
     * Passes the raw key and scan codes to OPEN_ACTIVE_MENU's m_90832_; SkillQuickMenuScreen calls
     * this to test its own key presses against this mapping.
     */
    static boolean activeMenuKeyMatches(int keyCode, int scanCode) {
        return OPEN_ACTIVE_MENU.m_90832_(keyCode, scanCode);
    }

    static boolean isActiveMenuDown() {
        return OPEN_ACTIVE_MENU.m_90857_();
    }

    @Mod.EventBusSubscriber(modid = "skills", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            // All four mappings are passed to the registration event here, and onKey only ever
            // queries mappings that appear in this list.
            event.register(OPEN_SKILL_TREE);
            event.register(USE_ACTIVE_SKILL);
            event.register(SWITCH_ACTIVE_SKILL);
            event.register(OPEN_ACTIVE_MENU);
        }
    }

    @Mod.EventBusSubscriber(modid = "skills", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Input {
        private Input() {
        }

        @SubscribeEvent
        public static void onKey(InputEvent.Key event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Nothing is handled while f_91074_ is null or f_91080_ is non-null; the check comes
            // before any m_90859_ call, so in those states this handler leaves the mappings
            // untouched.
            if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                return;
            }

            // Each loop repeats its action for as long as m_90859_ returns true, so one event can
            // trigger an action several times; the loops always run in the order tree, use,
            // switch, menu.
            while (OPEN_SKILL_TREE.m_90859_()) {
                minecraft.m_91152_(new SkillsScreen(null, true));
            }

            while (USE_ACTIVE_SKILL.m_90859_()) {
                SkillNetworkHandler.sendUseActiveSkill();
            }

            while (SWITCH_ACTIVE_SKILL.m_90859_()) {
                SkillNetworkHandler.sendSwitchActiveSkill();
            }

            while (OPEN_ACTIVE_MENU.m_90859_()) {
                minecraft.m_91152_(new SkillQuickMenuScreen());
            }
        }
    }
}

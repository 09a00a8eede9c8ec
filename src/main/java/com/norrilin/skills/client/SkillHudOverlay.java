/*
 * Draws two timed HUD elements after the crosshair overlay: a countdown box at the top centre for
 * a clone, and a small coloured square beside the crosshair for aim quality. Setters store expiry
 * instants in wall-clock milliseconds, converting ticks at 50 ms each. The render handler compares
 * those instants against the current time, so each element hides itself once its time passes,
 * without a tick handler.
 */
package com.norrilin.skills.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "skills", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkillHudOverlay {
    /**
     * Kept clamped to [0, 1] by setAimIndicator.
     */
    private static float aimQuality;
    private static long aimIndicatorUntil;
    /**
     * An expiry of 0 means hidden, since the current time is always later.
     */
    private static long cloneTimerUntil;

    private SkillHudOverlay() {
    }

    public static void setCloneTimer(boolean visible, int durationTicks) {
        cloneTimerUntil = visible && durationTicks > 0
                ? System.currentTimeMillis() + durationTicks * 50L
                : 0L;
    }

    public static void setAimIndicator(boolean visible, float quality, int durationTicks) {
        if (!visible || durationTicks <= 0) {
            aimIndicatorUntil = 0L;
            aimQuality = 0.0f;
            return;
        }
        aimQuality = Math.max(0.0f, Math.min(1.0f, quality));
        aimIndicatorUntil = System.currentTimeMillis() + durationTicks * 50L;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Only the post event for the crosshair overlay draws; any other overlay returns
        // immediately.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int centerX = minecraft.m_91268_().m_85445_() / 2;
        long now = System.currentTimeMillis();
        // The clone timer is drawn before the aim check, so an expired aim indicator never
        // suppresses the countdown.
        if (now <= cloneTimerUntil) {
            drawCloneTimer(graphics, minecraft, centerX, now);
        }
        if (now > aimIndicatorUntil) {
            return;
        }

        int centerY = minecraft.m_91268_().m_85446_() / 2;
        int x = centerX + 10;
        int y = centerY - 3;
        int color = aimColor(aimQuality);

        // A 9x9 backdrop one pixel larger on each side frames the 7x7 colour square, placed 10 px
        // right of centre.
        graphics.m_280509_(x - 1, y - 1, x + 8, y + 8, 0xAA000000);
        graphics.m_280509_(x, y, x + 7, y + 7, color);
    }

    private static void drawCloneTimer(GuiGraphics graphics, Minecraft minecraft, int centerX, long now) {
        long remainingMillis = Math.max(0L, cloneTimerUntil - now);
        // Rounds up so that the last partial second still shows: 61,500 ms becomes 62 s and
        // displays "01:02", while 0 ms displays "00:00".
        int totalSeconds = (int) Math.ceil(remainingMillis / 1000.0);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String text = String.format("%02d:%02d", minutes, seconds);
        // Pads the measured text width by 14 px, 7 on each side of the centred text.
        int width = minecraft.f_91062_.m_92895_(text) + 14;
        int y = 8;

        graphics.m_280509_(centerX - width / 2, y - 3, centerX + width / 2, y + 11, 0x88001828);
        graphics.m_280137_(minecraft.f_91062_, text, centerX, y, 0xFF76E9FF);
    }

    /**
     * Three bands: quality of 0.85 or more, 0.45 up to 0.85, and below 0.45; for example, 0.6
     * returns the middle colour.
     */
    private static int aimColor(float quality) {
        if (quality >= 0.85f) {
            return 0xFF35E85D;
        }
        if (quality >= 0.45f) {
            return 0xFFFFD642;
        }
        return 0xFFFF3E2F;
    }
}

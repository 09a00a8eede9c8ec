/*
 * Keeps a short-lived set of block outlines on the client and draws them each frame until they
 * expire. add records a colour and an expiry measured on the time returned by f_91073_.m_46467_().
 * The render handler compares entries against that same counter, drops the expired ones, and draws
 * two nested wireframe boxes per block. The map is the only state shared between the two methods.
 */
package com.norrilin.skills.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "skills", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientOreSenseHighlights {
    /**
     * Keyed by block position, so adding the same block again replaces its colour and expiry
     * instead of drawing a second box; the LinkedHashMap keeps the draw order stable.
     */
    private static final Map<BlockPos, Highlight> HIGHLIGHTS = new LinkedHashMap<>();

    private ClientOreSenseHighlights() {
    }

    public static void add(BlockPos pos, int color, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without f_91073_ there is no time base for the expiry, so the request is dropped rather
        // than queued.
        if (minecraft.f_91073_ == null) {
            return;
        }
        // Durations below 1 become 1: at time 1000, a duration of 40 expires at 1040, and a
        // duration of 0 expires at 1001.
        long expiresAt = minecraft.f_91073_.m_46467_() + Math.max(1, durationTicks);
        HIGHLIGHTS.put(pos.m_7949_(), new Highlight(color, expiresAt));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame at a single stage; every other stage event returns immediately.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || HIGHLIGHTS.isEmpty()) {
            return;
        }

        long now = minecraft.f_91073_.m_46467_();
        // Expired entries are pruned before drawing, through the iterator, so the map is not
        // modified outside the iteration.
        Iterator<Map.Entry<BlockPos, Highlight>> iterator = HIGHLIGHTS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().expiresAt() <= now) {
                iterator.remove();
            }
        }
        // If pruning emptied the map, this skips fetching buffers and pushing the pose.
        if (HIGHLIGHTS.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());

        poseStack.m_85836_();
        // Translating by the negative camera position lets the boxes use plain world block
        // coordinates; the matching m_85849_ below restores the stack for later rendering.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        for (Map.Entry<BlockPos, Highlight> entry : HIGHLIGHTS.entrySet()) {
            BlockPos pos = entry.getKey();
            Highlight highlight = entry.getValue();
            // Unpacks a 0xRRGGBB int: 0x33AA55 gives red 0x33/255 = 0.2, green 0xAA/255 ≈ 0.667
            // and blue 0x55/255 ≈ 0.333; bits above 24 are ignored.
            float red = ((highlight.color() >> 16) & 0xFF) / 255.0f;
            float green = ((highlight.color() >> 8) & 0xFF) / 255.0f;
            float blue = (highlight.color() & 0xFF) / 255.0f;
            // Starts from the block's unit cube and applies m_82400_(0.035); the inner box is then
            // derived from this outer box.
            AABB outer = new AABB(
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    pos.m_123341_() + 1.0,
                    pos.m_123342_() + 1.0,
                    pos.m_123343_() + 1.0)
                    .m_82400_(0.035);
            AABB inner = outer.m_82406_(0.075);
            // The same colour is drawn twice, with the outer box at alpha 0.92 and the inner box
            // at 0.38.
            LevelRenderer.m_109646_(poseStack, lines, outer, red, green, blue, 0.92f);
            LevelRenderer.m_109646_(poseStack, lines, inner, red, green, blue, 0.38f);
        }
        poseStack.m_85849_();
        // Called with the same line render type used to fetch the consumer, once every box has
        // been queued.
        buffers.m_109912_(RenderType.m_110504_());
    }

    private record Highlight(int color, long expiresAt) {
    }
}

// Stand-in for Minecraft's ItemRenderer (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class ItemRenderer {
    // getArmorFoilBuffer: the buffer of the armour's render type (the glint layer draws nothing anyway).
    public static VertexConsumer m_115184_(MultiBufferSource buffer, RenderType type, boolean isItem, boolean glint) {
        return buffer.m_6299_(type);
    }
}

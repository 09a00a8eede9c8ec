// Stand-in for Minecraft's LivingEntityRenderer (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends Model> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    protected final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    // The game's order of work: scale, body (in its render type), then each layer; all of it draws nothing.
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        poseStack.m_85836_();
        m_7546_(entity, poseStack, partialTick);
        // The body is always asked for as visible, not translucent and not glowing; the game works
        // these flags out from the entity.
        RenderType type = m_7225_(entity, true, false, false);
        if (type != null) {
            f_115290_.m_7695_(poseStack, buffer.m_6299_(type), packedLight, OverlayTexture.f_118083_,
                    1.0f, 1.0f, 1.0f, 1.0f);
        }
        for (RenderLayer<T, M> layer : layers) {
            // Limb swing and head pitch are zero here, where the game computes them from the
            // entity.
            layer.m_6494_(poseStack, buffer, packedLight, entity, 0.0f, 0.0f, partialTick,
                    entity.f_19797_ + partialTick, entityYaw, 0.0f);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return bodyVisible ? RenderType.m_110473_(m_5478_(entity)) : null;
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }
}

/*
 * Draws a clone entity as a slightly shrunken, translucent player. It uses the owner's skin, adds
 * a tinted second pass of the body, adds see-through armour, and shows held items. Before each
 * frame the shared model's arm poses are reset and set again from the clone's current use of a bow
 * or crossbow. The skin is taken from the local player when the clone is theirs, otherwise from
 * the tab-list info for the owner UUID, otherwise from a default skin chosen by a UUID. The armour
 * layer picks an inner or outer humanoid model per slot and may draw dyeable pieces twice.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.entity.PlayerCloneEntity;
import com.norrilin.skills.util.ItemTagUtil;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;

public class PlayerCloneRenderer extends LivingEntityRenderer<PlayerCloneEntity, PlayerModel<PlayerCloneEntity>> {
    /**
     * Alpha for the extra body pass drawn over the base model.
     */
    private static final float EXTRA_BODY_ALPHA = 0.16f;
    /**
     * Alpha shared by every armour pass, both dyed and overlay.
     */
    private static final float ARMOR_ALPHA = 0.35f;

    public PlayerCloneRenderer(EntityRendererProvider.Context context) {
        // The three layers are added in this order: body overlay, armour, then held items.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.m_115326_(new DenseBodyLayer(this));
        this.m_115326_(new TranslucentArmorLayer(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_))));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public void m_7392_(PlayerCloneEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Runs before the parent render because the model is a single instance shared by every
        // clone this renderer draws, so each clone's pose must be set before its own draw.
        this.updateArmPose(entity);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    protected RenderType m_7225_(PlayerCloneEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = this.m_5478_(entity);
        if (glowing) {
            return RenderType.m_110491_(texture);
        }
        return RenderType.m_110473_(texture);
    }

    private void updateArmPose(PlayerCloneEntity entity) {
        // Both arms are reset first, so a pose from the previous clone or frame never lingers once
        // the entity stops drawing its bow.
        this.f_115290_.f_102815_ = HumanoidModel.ArmPose.EMPTY;
        this.f_115290_.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        if (!entity.m_6117_() || !ItemTagUtil.isBowOrCrossbow(entity.m_21211_())) {
            return;
        }

        // Only the arm matching the active hand from m_7655_ gets BOW_AND_ARROW; the other arm
        // stays EMPTY.
        if (entity.m_7655_() == InteractionHand.OFF_HAND) {
            this.f_115290_.f_102815_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
        } else {
            this.f_115290_.f_102816_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
    }

    @Override
    protected boolean m_5933_(PlayerCloneEntity entity) {
        return false;
    }

    @Override
    protected void m_7546_(PlayerCloneEntity entity, PoseStack poseStack, float partialTick) {
        // Scales every clone to 94% in all three axes.
        poseStack.m_85841_(0.94f, 0.94f, 0.94f);
    }

    @Override
    public ResourceLocation m_5478_(PlayerCloneEntity entity) {
        // With no owner UUID, a stable name-based UUID is built from the UTF-8 bytes of the owner
        // name, so the same name always maps to the same default skin.
        java.util.UUID fallback = entity.getOwnerUUID()
                .orElseGet(() -> java.util.UUID.nameUUIDFromBytes(
                        entity.getOwnerName().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        Minecraft minecraft = Minecraft.m_91087_();
        // The name comparison covers clones whose owner UUID is absent, because a name-derived
        // UUID will not equal the local player's UUID.
        if (minecraft.f_91074_ != null
                && (minecraft.f_91074_.m_20148_().equals(fallback)
                || minecraft.f_91074_.m_36316_().getName().equals(entity.getOwnerName()))) {
            return minecraft.f_91074_.m_108560_();
        }
        // The tab-list lookup is only tried with a real owner UUID, never with the name-derived
        // fallback.
        if (minecraft.m_91403_() != null && entity.getOwnerUUID().isPresent()) {
            PlayerInfo info = minecraft.m_91403_().m_104949_(entity.getOwnerUUID().get());
            if (info != null) {
                return info.m_105337_();
            }
        }
        // Last resort: the default skin is chosen from the fallback UUID, so it is consistent for
        // a given owner.
        return DefaultPlayerSkin.m_118627_(fallback);
    }

    /**
     * Draws the parent model a second time with the clone's own skin texture, tinted with the
     * fixed RGB (0.62, 0.96, 1.0) at EXTRA_BODY_ALPHA.
     */
    private static class DenseBodyLayer extends RenderLayer<PlayerCloneEntity, PlayerModel<PlayerCloneEntity>> {
        DenseBodyLayer(PlayerCloneRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                            PlayerCloneEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            this.m_117386_().m_7695_(
                    poseStack,
                    buffer.m_6299_(RenderType.m_110473_(this.m_117347_(entity))),
                    packedLight,
                    OverlayTexture.f_118083_,
                    0.62f,
                    0.96f,
                    1.0f,
                    EXTRA_BODY_ALPHA);
        }
    }

    /**
     * Draws up to four armour pieces from the clone's visual armour items at ARMOR_ALPHA. Legs use
     * the inner model and every other slot uses the outer one.
     */
    private static class TranslucentArmorLayer extends RenderLayer<PlayerCloneEntity, PlayerModel<PlayerCloneEntity>> {
        private final HumanoidModel<PlayerCloneEntity> innerModel;
        private final HumanoidModel<PlayerCloneEntity> outerModel;

        TranslucentArmorLayer(PlayerCloneRenderer renderer, HumanoidModel<PlayerCloneEntity> innerModel,
                              HumanoidModel<PlayerCloneEntity> outerModel) {
            super(renderer);
            this.innerModel = innerModel;
            this.outerModel = outerModel;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                            PlayerCloneEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            this.renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.CHEST, packedLight);
            this.renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.LEGS, packedLight);
            this.renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.FEET, packedLight);
            this.renderArmorPiece(poseStack, buffer, entity, EquipmentSlot.HEAD, packedLight);
        }

        private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffer, PlayerCloneEntity entity,
                                      EquipmentSlot slot, int packedLight) {
            ItemStack stack = entity.getVisualArmorItem(slot);
            // Skips empty or non-armour stacks, and armour whose own slot from m_40402_ differs
            // from the slot being drawn, such as a helmet stored under CHEST.
            if (!(stack.m_41720_() instanceof ArmorItem armorItem) || armorItem.m_40402_() != slot) {
                return;
            }

            HumanoidModel<PlayerCloneEntity> baseModel = this.usesInnerModel(slot) ? this.innerModel : this.outerModel;
            // This comes before setPartVisibility, so the visibility chosen for the slot is the
            // state the model is drawn with.
            this.m_117386_().m_102872_(baseModel);
            this.setPartVisibility(baseModel, slot);

            // Forge's hook may return a replacement model for the stack, and falls back to the
            // base model otherwise.
            Model armorModel = net.minecraftforge.client.ForgeHooksClient.getArmorModel(
                    entity,
                    stack,
                    slot,
                    baseModel);

            boolean glint = stack.m_41790_();
            // Dyeable pieces take two passes: the dyed base, e.g. 0xA06540 → (0.627, 0.396,
            // 0.251), then the "overlay" texture in the fixed tint.
            if (stack.m_41720_() instanceof DyeableLeatherItem dyeable) {
                int color = dyeable.m_41121_(stack);
                float red = ((color >> 16) & 0xFF) / 255.0f;
                float green = ((color >> 8) & 0xFF) / 255.0f;
                float blue = (color & 0xFF) / 255.0f;
                this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, slot, armorItem, armorModel, red, green, blue, glint, null);
                this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, slot, armorItem, armorModel, 0.62f, 0.96f, 1.0f, glint, "overlay");
            } else {
                // Non-dyeable armour gets a single pass in the same fixed tint as the body
                // overlay.
                this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, slot, armorItem, armorModel, 0.62f, 0.96f, 1.0f, glint, null);
            }
        }

        private void renderArmorModel(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                      PlayerCloneEntity entity, ItemStack stack, EquipmentSlot slot,
                                      ArmorItem armorItem, Model model, float red, float green, float blue,
                                      boolean glint, String overlay) {
            // The built default path goes through Forge's texture hook, which may substitute
            // another path, before it becomes a ResourceLocation.
            ResourceLocation texture = new ResourceLocation(net.minecraftforge.client.ForgeHooksClient.getArmorTexture(
                    entity,
                    stack,
                    this.defaultArmorTexture(armorItem, slot, overlay),
                    slot,
                    overlay));
            model.m_7695_(
                    poseStack,
                    net.minecraft.client.renderer.entity.ItemRenderer.m_115184_(
                            buffer,
                            RenderType.m_110473_(texture),
                            false,
                            glint),
                    packedLight,
                    OverlayTexture.f_118083_,
                    red,
                    green,
                    blue,
                    ARMOR_ALPHA);
        }

        /**
         * Splits the material name at the first colon. For example, "mymod:steel" on LEGS with
         * overlay "overlay" gives "mymod:textures/models/armor/steel_layer_2_overlay.png", and
         * "iron" on CHEST with no overlay gives
         * "minecraft:textures/models/armor/iron_layer_1.png".
         */
        private String defaultArmorTexture(ArmorItem item, EquipmentSlot slot, String overlay) {
            String material = item.m_40401_().m_6082_();
            String namespace = "minecraft";
            String path = material;
            int separator = material.indexOf(':');
            if (separator >= 0) {
                namespace = material.substring(0, separator);
                path = material.substring(separator + 1);
            }

            // Layer 2 pairs with the inner (legs) model and layer 1 with the outer model, matching
            // usesInnerModel.
            String layer = this.usesInnerModel(slot) ? "2" : "1";
            String suffix = overlay == null ? "" : "_" + overlay;
            return namespace + ":textures/models/armor/" + path + "_layer_" + layer + suffix + ".png";
        }

        private boolean usesInnerModel(EquipmentSlot slot) {
            return slot == EquipmentSlot.LEGS;
        }

        private void setPartVisibility(HumanoidModel<PlayerCloneEntity> model, EquipmentSlot slot) {
            // Hides every part first, so parts left visible by the previous slot's draw on this
            // shared model do not show.
            model.m_8009_(false);
            switch (slot) {
                case HEAD -> {
                    model.f_102808_.f_104207_ = true;
                    model.f_102809_.f_104207_ = true;
                }
                case CHEST -> {
                    model.f_102810_.f_104207_ = true;
                    model.f_102811_.f_104207_ = true;
                    model.f_102812_.f_104207_ = true;
                }
                case LEGS -> {
                    // LEGS turns on f_102810_ as CHEST does, together with the same two parts FEET
                    // uses.
                    model.f_102810_.f_104207_ = true;
                    model.f_102813_.f_104207_ = true;
                    model.f_102814_.f_104207_ = true;
                }
                case FEET -> {
                    model.f_102813_.f_104207_ = true;
                    model.f_102814_.f_104207_ = true;
                }
                // Any other slot leaves every part hidden, so nothing of the model is drawn.
                default -> {
                }
            }
        }
    }
}

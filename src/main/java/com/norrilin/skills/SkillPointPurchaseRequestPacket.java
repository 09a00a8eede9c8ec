/*
 * Carries a client's request to buy a tree skill point with no payload: encode writes nothing,
 * decode makes a fresh instance, and handle queues the purchase for the sending player as
 * main-thread work.
 */
package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillPointPurchaseRequestPacket() {
    public static void encode(SkillPointPurchaseRequestPacket packet, FriendlyByteBuf buffer) {
    }
    public static SkillPointPurchaseRequestPacket decode(FriendlyByteBuf buffer) {
        return new SkillPointPurchaseRequestPacket();
    }
    public static void handle(SkillPointPurchaseRequestPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender is ignored, so nothing is bought.
            if (player != null) SkillsMod.buyTreeSkillPoint(player);
        });
        context.setPacketHandled(true);
    }
}

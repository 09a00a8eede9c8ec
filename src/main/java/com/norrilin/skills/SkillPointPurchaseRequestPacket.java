package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillPointPurchaseRequestPacket() {
    public static void encode(SkillPointPurchaseRequestPacket p, FriendlyByteBuf b) {
    }
    public static SkillPointPurchaseRequestPacket decode(FriendlyByteBuf b) {
        return new SkillPointPurchaseRequestPacket();
    }
    public static void handle(SkillPointPurchaseRequestPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null) SkillsMod.buyTreeSkillPoint(player);
        });
        c.setPacketHandled(true);
    }
}

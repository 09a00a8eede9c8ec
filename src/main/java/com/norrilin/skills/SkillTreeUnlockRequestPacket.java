/*
 * Carries a client's request to unlock one skill-tree node; the index is the only payload, and the
 * queued work passes it unchanged to SkillsMod.unlockTreeSkill for the sender.
 */
package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillTreeUnlockRequestPacket(int nodeIndex) {
    public static void encode(SkillTreeUnlockRequestPacket packet, FriendlyByteBuf buffer) {
        // decode must read the index back with the matching reader, or the server gets a misread
        // index.
        buffer.m_130130_(packet.nodeIndex());
    }
    public static SkillTreeUnlockRequestPacket decode(FriendlyByteBuf buffer) {
        return new SkillTreeUnlockRequestPacket(buffer.m_130242_());
    }
    public static void handle(SkillTreeUnlockRequestPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) SkillsMod.unlockTreeSkill(player, packet.nodeIndex());
        });
        context.setPacketHandled(true);
    }
}

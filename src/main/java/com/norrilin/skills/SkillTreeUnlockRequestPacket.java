package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillTreeUnlockRequestPacket(int nodeIndex) {
    public static void encode(SkillTreeUnlockRequestPacket p, FriendlyByteBuf b) {
        b.m_130130_(p.nodeIndex());
    }
    public static SkillTreeUnlockRequestPacket decode(FriendlyByteBuf b) {
        return new SkillTreeUnlockRequestPacket(b.m_130242_());
    }
    public static void handle(SkillTreeUnlockRequestPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null) SkillsMod.unlockTreeSkill(player, p.nodeIndex());
        });
        c.setPacketHandled(true);
    }
}

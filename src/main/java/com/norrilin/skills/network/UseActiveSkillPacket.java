package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UseActiveSkillPacket() {
    public static void encode(UseActiveSkillPacket p, FriendlyByteBuf b) {
    }
    public static UseActiveSkillPacket decode(FriendlyByteBuf b) {
        return new UseActiveSkillPacket();
    }
    public static void handle(UseActiveSkillPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null) SkillsMod.handleUseActiveSkill(player);
        });
        c.setPacketHandled(true);
    }
}

package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SwitchActiveSkillPacket() {
    public static void encode(SwitchActiveSkillPacket p, FriendlyByteBuf b) {
    }
    public static SwitchActiveSkillPacket decode(FriendlyByteBuf b) {
        return new SwitchActiveSkillPacket();
    }
    public static void handle(SwitchActiveSkillPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null) SkillsMod.handleSwitchActiveSkill(player);
        });
        c.setPacketHandled(true);
    }
}

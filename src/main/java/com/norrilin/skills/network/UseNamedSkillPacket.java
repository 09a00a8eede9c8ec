package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.core.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UseNamedSkillPacket(String skillId) {
    public static void encode(UseNamedSkillPacket p, FriendlyByteBuf b) {
        b.m_130070_(p.skillId());
    }
    public static UseNamedSkillPacket decode(FriendlyByteBuf b) {
        return new UseNamedSkillPacket(b.m_130277_());
    }
    public static void handle(UseNamedSkillPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            SkillManager.useContextSkill(player, p.skillId(), SkillManager.ActivationAction.MENU);
            SkillsMod.syncToClient(player);
        });
        c.setPacketHandled(true);
    }
}

/*
 * Asks the server to use one skill named by its id string, as if chosen from the menu. The queued
 * handler runs it through SkillManager with the MENU action and then syncs the player's state back
 * to the client.
 */
package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.core.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UseNamedSkillPacket(String skillId) {
    public static void encode(UseNamedSkillPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.skillId());
    }
    public static UseNamedSkillPacket decode(FriendlyByteBuf buffer) {
        // Reads back the single string that encode wrote.
        return new UseNamedSkillPacket(buffer.m_130277_());
    }
    public static void handle(UseNamedSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            SkillManager.useContextSkill(player, packet.skillId(), SkillManager.ActivationAction.MENU);
            // Synced after every attempt, whatever useContextSkill decided, so the client always
            // gets the server's state.
            SkillsMod.syncToClient(player);
        });
        context.setPacketHandled(true);
    }
}

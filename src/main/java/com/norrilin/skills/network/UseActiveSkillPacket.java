/*
 * An empty client request to use the player's current active skill; the server queues
 * SkillsMod.handleUseActiveSkill for the sender and marks the packet handled before that work
 * runs.
 */
package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UseActiveSkillPacket() {
    public static void encode(UseActiveSkillPacket packet, FriendlyByteBuf buffer) {
    }
    public static UseActiveSkillPacket decode(FriendlyByteBuf buffer) {
        return new UseActiveSkillPacket();
    }
    public static void handle(UseActiveSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) SkillsMod.handleUseActiveSkill(player);
        });
        // Marked handled right away, because enqueueWork above only schedules the actual work.
        context.setPacketHandled(true);
    }
}

/*
 * An empty client request to switch the player's active skill; handle queues
 * SkillsMod.handleSwitchActiveSkill for the sender on the main thread and marks the packet handled
 * at once.
 */
package com.norrilin.skills.network;

import com.norrilin.skills.SkillsMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SwitchActiveSkillPacket() {
    public static void encode(SwitchActiveSkillPacket packet, FriendlyByteBuf buffer) {
    }
    public static SwitchActiveSkillPacket decode(FriendlyByteBuf buffer) {
        return new SwitchActiveSkillPacket();
    }
    public static void handle(SwitchActiveSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // When there is no sending player, the queued work does nothing.
            if (player != null) SkillsMod.handleSwitchActiveSkill(player);
        });
        context.setPacketHandled(true);
    }
}

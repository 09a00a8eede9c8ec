/*
 * Sends the clone-timer state, a visible flag and a tick duration, to a client, where the handler
 * passes both to SkillHudOverlay.setCloneTimer on the main thread.
 */
package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CloneTimerPacket(boolean visible, int durationTicks) {
    public static void encode(CloneTimerPacket packet, FriendlyByteBuf buffer) {
        // decode reads the flag first, then the duration with the matching read method, so the two
        // sides must keep this order.
        buffer.writeBoolean(packet.visible()); buffer.m_130130_(packet.durationTicks());
    }
    public static CloneTimerPacket decode(FriendlyByteBuf buffer) {
        return new CloneTimerPacket(buffer.readBoolean(), buffer.m_130242_());
    }
    public static void handle(CloneTimerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The nested supplier runs only on a client dist.
        context.enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () ->
            com.norrilin.skills.client.SkillHudOverlay.setCloneTimer(packet.visible(), packet.durationTicks())));
        context.setPacketHandled(true);
    }
}

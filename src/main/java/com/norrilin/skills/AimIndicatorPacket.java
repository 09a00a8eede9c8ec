/*
 * Carries an aim-indicator update from the server to a client, where it is handed to
 * SkillHudOverlay.setAimIndicator on the client's main thread.
 */
package com.norrilin.skills;

import com.norrilin.skills.client.SkillHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AimIndicatorPacket(boolean visible, float quality, int durationTicks) {
    public static void encode(AimIndicatorPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.visible());
        buffer.writeFloat(packet.quality());
        // decode reads these three fields back in this same order with the matching read methods;
        // changing one side alone garbles every later field.
        buffer.m_130130_(packet.durationTicks());
    }

    public static AimIndicatorPacket decode(FriendlyByteBuf buffer) {
        return new AimIndicatorPacket(buffer.readBoolean(), buffer.readFloat(), buffer.m_130242_());
    }

    public static void handle(AimIndicatorPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued off the network thread, and the HUD call runs only on a client dist, so a
        // dedicated server skips it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SkillHudOverlay.setAimIndicator(packet.visible(), packet.quality(), packet.durationTicks())));
        context.setPacketHandled(true);
    }
}

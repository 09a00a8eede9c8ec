/*
 * Tells a client to highlight one block position in a colour for a number of ticks; the handler
 * passes the three values to ClientOreSenseHighlights.add on the client's main thread.
 */
package com.norrilin.skills;

import com.norrilin.skills.client.ClientOreSenseHighlights;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OreSenseGlowPacket(BlockPos pos, int color, int durationTicks) {
    public static void encode(OreSenseGlowPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos());
        // Colour and duration use the same write method; decode reads position, then colour, then
        // duration in this order.
        buffer.m_130130_(packet.color());
        buffer.m_130130_(packet.durationTicks());
    }

    public static OreSenseGlowPacket decode(FriendlyByteBuf buffer) {
        return new OreSenseGlowPacket(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(OreSenseGlowPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs only on a client dist, after being queued off the network thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientOreSenseHighlights.add(packet.pos(), packet.color(), packet.durationTicks())));
        context.setPacketHandled(true);
    }
}

package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CloneTimerPacket(boolean visible, int durationTicks) {
    public static void encode(CloneTimerPacket p, FriendlyByteBuf b) {
        b.writeBoolean(p.visible()); b.m_130130_(p.durationTicks());
    }
    public static CloneTimerPacket decode(FriendlyByteBuf b) {
        return new CloneTimerPacket(b.readBoolean(), b.m_130242_());
    }
    public static void handle(CloneTimerPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () ->
            com.norrilin.skills.client.SkillHudOverlay.setCloneTimer(p.visible(), p.durationTicks())));
        c.setPacketHandled(true);
    }
}

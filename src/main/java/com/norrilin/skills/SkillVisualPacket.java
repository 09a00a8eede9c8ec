/*
 * Carries one skill's visual effect (caster id, skill id, three vectors, two colours, power and
 * duration) to clients, which hand it to ClientSkillVisuals.play. Fields are written and read in
 * record order, each Vec3 as three doubles.
 */
package com.norrilin.skills;

import com.norrilin.skills.client.ClientSkillVisuals;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SkillVisualPacket(
        UUID casterId,
        String skillId,
        Vec3 origin,
        Vec3 direction,
        Vec3 target,
        int colorA,
        int colorB,
        float power,
        int durationTicks
) {
    public static void encode(SkillVisualPacket packet, FriendlyByteBuf buffer) {
        // Reference fields are written without null checks, so callers supply a non-null caster
        // id, skill id and all three vectors; SkillsNetwork.sendVisual fills in missing vectors
        // before building one.
        buffer.m_130077_(packet.casterId);
        buffer.m_130070_(packet.skillId);
        writeVec3(buffer, packet.origin);
        writeVec3(buffer, packet.direction);
        writeVec3(buffer, packet.target);
        buffer.writeInt(packet.colorA);
        buffer.writeInt(packet.colorB);
        buffer.writeFloat(packet.power);
        buffer.writeInt(packet.durationTicks);
    }

    public static SkillVisualPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, which keeps these reads in the same
        // order as encode.
        return new SkillVisualPacket(
                buffer.m_130259_(),
                buffer.m_130136_(128),
                readVec3(buffer),
                readVec3(buffer),
                readVec3(buffer),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readFloat(),
                buffer.readInt()
        );
    }

    public static void handle(SkillVisualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientSkillVisuals.play(packet)));
        context.setPacketHandled(true);
    }

    /**
     * Component order here must match the constructor order in readVec3.
     */
    private static void writeVec3(FriendlyByteBuf buffer, Vec3 value) {
        buffer.writeDouble(value.f_82479_);
        buffer.writeDouble(value.f_82480_);
        buffer.writeDouble(value.f_82481_);
    }

    private static Vec3 readVec3(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}

/*
 * Sends a player's skill state from server to client and applies it there. encode and decode must
 * handle the seven values in the same order, because the buffer holds no field names. Each of the
 * three arrays always goes over the wire as exactly SKILL_COUNT entries. handle defers
 * ClientSkills.apply with the packet's values to the context's work queue, then marks the packet
 * handled.
 */
package com.norrilin.skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SkillsSyncPacket(int[] levels, int[] xp, int[] next, int skillPoints, long unlockedTreeMask,
        long unlockedTreeMaskExtra, int skillPointBuyXpCost) {
    /**
     * Fixed wire length of every array, so the receiver can read them without a length prefix.
     */
    private static final int SKILL_COUNT = 6;

    public static void encode(SkillsSyncPacket packet, FriendlyByteBuf buffer) {
        writeArray(buffer, packet.levels());
        writeArray(buffer, packet.xp());
        writeArray(buffer, packet.next());
        // Negative values are clamped to 0 before writing, so the client never receives negative
        // skill points or a negative buy cost.
        buffer.m_130130_(Math.max(0, packet.skillPoints()));
        buffer.m_130103_(packet.unlockedTreeMask());
        buffer.m_130103_(packet.unlockedTreeMaskExtra());
        buffer.m_130130_(Math.max(0, packet.skillPointBuyXpCost()));
    }

    /**
     * The read calls mirror the write order in encode: three arrays, an int, two longs, then an
     * int.
     */
    public static SkillsSyncPacket decode(FriendlyByteBuf buffer) {
        return new SkillsSyncPacket(
                readArray(buffer),
                readArray(buffer),
                readArray(buffer),
                buffer.m_130242_(),
                buffer.m_130258_(),
                buffer.m_130258_(),
                buffer.m_130242_());
    }

    /**
     * apply runs through enqueueWork rather than directly on the calling thread, and
     * setPacketHandled is called whether or not that work has run yet.
     */
    public static void handle(SkillsSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientSkills.apply(
                packet.levels(),
                packet.xp(),
                packet.next(),
                packet.skillPoints(),
                packet.unlockedTreeMask(),
                packet.unlockedTreeMaskExtra(),
                packet.skillPointBuyXpCost()));
        context.setPacketHandled(true);
    }

    /**
     * Pads or truncates to SKILL_COUNT: a 4-element array {3,1,2,5} is written as 3,1,2,5,0,0, and
     * extra elements past index 5 are dropped.
     */
    private static void writeArray(FriendlyByteBuf buffer, int[] values) {
        for (int index = 0; index < SKILL_COUNT; index++) {
            buffer.m_130130_(index < values.length ? values[index] : 0);
        }
    }

    /**
     * Always returns a fresh array of length SKILL_COUNT, matching what writeArray emitted.
     */
    private static int[] readArray(FriendlyByteBuf buffer) {
        int[] values = new int[SKILL_COUNT];
        for (int index = 0; index < SKILL_COUNT; index++) {
            values[index] = buffer.m_130242_();
        }
        return values;
    }
}

/*
 * Owns the mod's single network channel, registers every packet type on it, and offers send
 * helpers. Sync, HUD, ore-glow and clone-timer packets go to one player, client requests go to the
 * server, and skill visuals go to players near a point. Message ids come from a counter bumped in
 * registration order, so both sides get matching ids only when register runs once, in the same
 * order, on each. sendVisual fills in any missing vector before building a SkillVisualPacket.
 */
package com.norrilin.skills;

import com.norrilin.skills.effect.SkillEffectType;
import com.norrilin.skills.network.SwitchActiveSkillPacket;
import com.norrilin.skills.network.UseActiveSkillPacket;
import com.norrilin.skills.network.UseNamedSkillPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SkillsNetwork {
    /**
     * Client and server accept only an exactly equal version string, so sides with different
     * values fail the channel's version check.
     */
    private static final String PROTOCOL_VERSION = "10";
    private static int packetId = 0;
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("skills", "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .simpleChannel();

    private SkillsNetwork() {
    }

    public static void register() {
        // Ids start at 0 and follow this list, so SkillsSyncPacket is 0 and CloneTimerPacket is 9;
        // reordering or inserting shifts every later id on both sides.
        CHANNEL.registerMessage(packetId++, SkillsSyncPacket.class, SkillsSyncPacket::encode, SkillsSyncPacket::decode, SkillsSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, SkillTreeUnlockRequestPacket.class, SkillTreeUnlockRequestPacket::encode, SkillTreeUnlockRequestPacket::decode, SkillTreeUnlockRequestPacket::handle);
        CHANNEL.registerMessage(packetId++, SkillPointPurchaseRequestPacket.class, SkillPointPurchaseRequestPacket::encode, SkillPointPurchaseRequestPacket::decode, SkillPointPurchaseRequestPacket::handle);
        CHANNEL.registerMessage(packetId++, SkillVisualPacket.class, SkillVisualPacket::encode, SkillVisualPacket::decode, SkillVisualPacket::handle);
        CHANNEL.registerMessage(packetId++, AimIndicatorPacket.class, AimIndicatorPacket::encode, AimIndicatorPacket::decode, AimIndicatorPacket::handle);
        CHANNEL.registerMessage(packetId++, OreSenseGlowPacket.class, OreSenseGlowPacket::encode, OreSenseGlowPacket::decode, OreSenseGlowPacket::handle);
        CHANNEL.registerMessage(packetId++, UseActiveSkillPacket.class, UseActiveSkillPacket::encode, UseActiveSkillPacket::decode, UseActiveSkillPacket::handle);
        CHANNEL.registerMessage(packetId++, SwitchActiveSkillPacket.class, SwitchActiveSkillPacket::encode, SwitchActiveSkillPacket::decode, SwitchActiveSkillPacket::handle);
        CHANNEL.registerMessage(packetId++, UseNamedSkillPacket.class, UseNamedSkillPacket::encode, UseNamedSkillPacket::decode, UseNamedSkillPacket::handle);
        CHANNEL.registerMessage(packetId++, CloneTimerPacket.class, CloneTimerPacket::encode, CloneTimerPacket::decode, CloneTimerPacket::handle);
    }

    public static void sendTo(ServerPlayer player, SkillsSyncPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendAimIndicator(ServerPlayer player, boolean visible, float quality, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AimIndicatorPacket(visible, quality, durationTicks));
    }

    public static void sendOreSenseGlow(ServerPlayer player, BlockPos pos, int color, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OreSenseGlowPacket(pos, color, durationTicks));
    }

    public static void sendCloneTimer(ServerPlayer player, boolean visible, int durationTicks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CloneTimerPacket(visible, durationTicks));
    }

    /**
     * Takes any Object, but only a class registered above can be encoded by the channel.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendVisual(ServerPlayer caster, SkillEffectType type, Vec3 origin, Vec3 direction, Vec3 target, float power, int durationTicks) {
        // When all four config switches are off, nothing is built or sent.
        if (!SkillsConfig.skillParticlesEnabled && !SkillsConfig.skillSoundsEnabled
                && !SkillsConfig.enablePlayerAnimations && !SkillsConfig.enableGeckoEffects) {
            return;
        }
        // A null origin falls back to caster.m_20182_().
        Vec3 safeOrigin = origin == null ? caster.m_20182_() : origin;
        // A null direction, or one whose m_82556_ is at or below 0.00001, is replaced by
        // caster.m_20154_(); otherwise m_82541_ is applied to the given direction.
        Vec3 safeDirection = direction == null || direction.m_82556_() <= 0.00001D ? caster.m_20154_() : direction.m_82541_();
        // A null target is built from safeOrigin and safeDirection scaled by max(1, power), so
        // power 0.5 uses 1 and power 4 uses 4.
        Vec3 safeTarget = target == null ? safeOrigin.m_82549_(safeDirection.m_82490_(Math.max(1.0F, power))) : target;
        SkillVisualPacket packet = new SkillVisualPacket(
                caster.m_20148_(),
                type.id(),
                safeOrigin,
                safeDirection,
                safeTarget,
                type.colorA(),
                type.colorB(),
                power,
                durationTicks
        );
        // Sends to players within skillEffectRenderDistance of the origin, in the dimension key
        // taken from the caster's level.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                safeOrigin.f_82479_,
                safeOrigin.f_82480_,
                safeOrigin.f_82481_,
                SkillsConfig.skillEffectRenderDistance,
                caster.m_9236_().m_46472_()
        )), packet);
    }
}

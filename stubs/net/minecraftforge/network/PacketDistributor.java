// Stand-in for Forge's PacketDistributor (the game is not served here): only the members this mod calls.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Forge offers many more targets, and its PacketTarget sends packets; here a target only tests
 * whether a given player would receive one.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, p) -> target == p);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(TargetPoint::reaches);

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(p -> reaches.test(input.get(), p));
    }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        // Whether a packet sent to this target goes to the given player.
        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }

    public static final class TargetPoint {
        private final double x;
        private final double y;
        private final double z;
        private final double radius;
        private final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double radius, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.dim = dim;
        }

        private boolean reaches(ServerPlayer p) {
            double dx = p.m_20185_() - x;
            double dy = p.m_20186_() - y;
            double dz = p.m_20189_() - z;
            return p.m_9236_().m_46472_().equals(dim) && dx * dx + dy * dy + dz * dz < radius * radius;
        }
    }
}

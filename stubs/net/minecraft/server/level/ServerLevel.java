// Stand-in for Minecraft's ServerLevel (the game is not served here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    // Particles sent through m_8767_, kept for reading (nothing is drawn).
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }

    public ServerLevel(long seed) {
        super(false, RandomSource.m_216335_(seed));
    }

    // One game tick: time advances, every entity ticks, removed ones leave the level.
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
    }

    // getAllEntities
    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities);
    }

    // getEntity by UUID
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities) {
            if (!entity.m_213877_() && entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    // players
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return players;
    }

    // sendParticles: answers how many players were sent them.
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count,
                       double xSpread, double ySpread, double zSpread, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count));
        return m_6907_().size();
    }
}

// Stand-in for Minecraft's ClientLevel (the game is not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// The client's view of the single-player world: time and players are read from the server level it mirrors;
// particles and sounds go to Minecraft's particle engine and sound manager, which keep them.
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true, server.f_46441_);
        this.server = server;
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public Player m_46003_(UUID id) {
        return server.m_46003_(id);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().f_91061_.add(particle, x, y, z, dx, dy, dz);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().play(sound, source, x, y, z, volume, pitch);
    }
}

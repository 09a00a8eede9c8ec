// Stand-in for Minecraft's ParticleEngine (the game is not served here): only the members this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

// Keeps every particle handed to it (nothing is shown).
public class ParticleEngine {
    public final List<Added> added = new ArrayList<>();

    public void add(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        added.add(new Added(options, x, y, z, dx, dy, dz));
    }

    public record Added(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }
}

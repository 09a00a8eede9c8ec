// Stand-in for Minecraft's SimpleParticleType (the game is not served here): only the members this mod calls.
package net.minecraft.core.particles;

// A particle type without options: the type is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String id) {
        super(id);
    }
}

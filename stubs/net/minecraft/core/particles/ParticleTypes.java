// Stand-in for Minecraft's ParticleTypes (the game is not served here): only the members this mod calls.
package net.minecraft.core.particles;

/**
 * Each constant here only holds its id text, whereas in the game these are entries of the particle
 * type registry.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("minecraft:happy_villager");
    public static final SimpleParticleType f_123749_ = new SimpleParticleType("minecraft:composter");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("minecraft:lava");
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("minecraft:poof");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("minecraft:sweep_attack");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("minecraft:enchant");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("minecraft:explosion");
}

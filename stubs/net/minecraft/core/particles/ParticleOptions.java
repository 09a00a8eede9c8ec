// Stand-in for Minecraft's ParticleOptions (the game is not served here): only the members this mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

// Stand-in for Minecraft's SoundManager (the game is not served here): only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

// Keeps every sound handed to it (nothing is heard).
public class SoundManager {
    public final List<Played> played = new ArrayList<>();

    public void play(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        played.add(new Played(sound, source, x, y, z, volume, pitch));
    }

    public record Played(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
            float pitch) {
    }
}

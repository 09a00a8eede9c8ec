// Stand-in for Minecraft's SoundSource (the game is not served here): only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}

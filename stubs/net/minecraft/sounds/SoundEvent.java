// Stand-in for Minecraft's SoundEvent (the game is not served here): only the members this mod calls.
package net.minecraft.sounds;

public class SoundEvent {
    public final String id;

    SoundEvent(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

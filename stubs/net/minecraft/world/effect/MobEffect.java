// Stand-in for Minecraft's MobEffect (the game is not served here): only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffect {
    public final String id;

    MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

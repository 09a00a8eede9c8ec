// Stand-in for Minecraft's Team (the game is not served here): only the members this mod calls.
package net.minecraft.world.scores;

public abstract class Team {
    public enum Visibility {
        ALWAYS, NEVER
    }

    public enum CollisionRule {
        ALWAYS, NEVER
    }
}

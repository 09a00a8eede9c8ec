// Stand-in for Minecraft's EntityAnchorArgument (the game is not served here): only the members this mod calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    // The point of an entity that another looks at: its feet or its eyes.
    public enum Anchor {
        FEET,
        EYES
    }
}

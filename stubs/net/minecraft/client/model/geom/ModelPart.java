// Stand-in for Minecraft's ModelPart (the game is not served here): only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

// A named part with its visibility and child parts (no cubes: nothing is drawn).
public class ModelPart {
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children = new HashMap<>();

    // Parts are made as they are first asked for.
    public ModelPart getChild(String name) {
        return children.computeIfAbsent(name, key -> new ModelPart());
    }
}

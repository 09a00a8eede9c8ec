// Stand-in for Minecraft's ServerAdvancementManager (the game is not served here): only the members this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

// The advancements loaded from data packs: the host loads each one by its id.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    // Host: loads the advancement with this id, as a data pack does.
    public Advancement load(ResourceLocation id) {
        return advancements.computeIfAbsent(id, key -> new Advancement());
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}

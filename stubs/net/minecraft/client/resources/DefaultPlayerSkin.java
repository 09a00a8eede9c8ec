// Stand-in for Minecraft's DefaultPlayerSkin (the game is not served here): only the members this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    // Steve or Alex, chosen by the id.
    public static ResourceLocation m_118627_(UUID id) {
        String model = (id.hashCode() & 1) == 1 ? "alex" : "steve";
        return new ResourceLocation("minecraft", "textures/entity/" + model + ".png");
    }
}

// Stand-in for Minecraft's RenderType (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

// A render type is only its name and texture here (null texture for lines).
public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110504_() {
        return new RenderType("lines", null);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110491_(ResourceLocation texture) {
        return new RenderType("outline", texture);
    }
}

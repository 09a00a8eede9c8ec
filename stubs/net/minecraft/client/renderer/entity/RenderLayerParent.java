// Stand-in for Minecraft's RenderLayerParent (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends Model> {
    M m_7200_();

    ResourceLocation m_5478_(T entity);
}

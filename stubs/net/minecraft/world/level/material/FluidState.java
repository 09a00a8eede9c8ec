// Stand-in for Minecraft's FluidState (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// The fluid in a block, by id (minecraft:lava); no fluid when the id is null.
public class FluidState {
    private final ResourceLocation fluid;

    public FluidState(ResourceLocation fluid) {
        this.fluid = fluid;
    }

    public boolean m_76178_() {
        return fluid == null;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid != null && tag.contains(fluid);
    }
}

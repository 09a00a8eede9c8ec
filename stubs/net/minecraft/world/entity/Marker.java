// Stand-in for Minecraft's Marker (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

// An invisible point entity that the game never ticks or renders.
public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }
}

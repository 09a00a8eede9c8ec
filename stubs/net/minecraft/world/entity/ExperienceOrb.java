// Stand-in for Minecraft's ExperienceOrb (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        m_7678_(x, y, z, 0.0F, 0.0F);
        this.value = value;
    }

    @Override
    protected void m_8097_() {
    }
}

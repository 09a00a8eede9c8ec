// Stand-in for Forge's ShieldBlockEvent (the game is not served here): only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class ShieldBlockEvent extends LivingEvent {
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker) {
        super(blocker);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public boolean shieldTakesDamage() {
        return shieldTakesDamage;
    }

    public void setShieldTakesDamage(boolean shieldTakesDamage) {
        this.shieldTakesDamage = shieldTakesDamage;
    }
}

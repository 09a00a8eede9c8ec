// Stand-in for Forge's RenderPlayerEvent (the game is not served here): only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class RenderPlayerEvent extends Event {
    private final Player player;

    public RenderPlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    // Before a player is drawn; cancelling it skips the drawing.
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player) {
            super(player);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}

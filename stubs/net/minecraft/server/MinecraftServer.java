// Stand-in for Minecraft's MinecraftServer (the game is not served here): only the members this mod calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }
}

// Stand-in for Minecraft's AdvancementProgress (the game is not served here): only the members this mod calls.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean m_8193_() {
        return done;
    }

    // Host: the player completes the advancement.
    public void complete() {
        done = true;
    }
}

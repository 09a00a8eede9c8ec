// Stand-in for Minecraft's Advancement (the game is not served here): only the members this mod calls.
package net.minecraft.advancements;

// Only passed between the server's advancement manager and a player's progress.
public class Advancement {
}

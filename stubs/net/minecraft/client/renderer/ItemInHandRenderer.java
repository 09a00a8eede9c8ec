// Stand-in for Minecraft's ItemInHandRenderer (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer;

// Draws held items; here, nothing.
public class ItemInHandRenderer {
}

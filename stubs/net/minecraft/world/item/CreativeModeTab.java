// Stand-in for Minecraft's CreativeModeTab (the game is not served here): named only as the type of a tab key.
package net.minecraft.world.item;

public class CreativeModeTab {
}

// Stand-in for Minecraft's Fluid (the game is not served here): only a type for fluid tags; fluid states carry the fluid's id.
package net.minecraft.world.level.material;

public class Fluid {
}

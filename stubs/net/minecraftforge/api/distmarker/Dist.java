// Stand-in for Forge's Dist (the game is not served here): only the members this mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}

// Stand-in for Minecraft's OverlayTexture (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // No overlay: u 0, v 10, packed as the game packs overlay coordinates (v in the high half).
    public static final int f_118083_ = 10 << 16;
}

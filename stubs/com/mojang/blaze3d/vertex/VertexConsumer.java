// Stand-in for Minecraft's VertexConsumer (the game is not served here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

// Nothing is drawn: the mod only hands buffers on.
public interface VertexConsumer {
}

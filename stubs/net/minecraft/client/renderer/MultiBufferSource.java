// Stand-in for Minecraft's MultiBufferSource (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    // Hands out buffers that draw nothing, and keeps which render types were asked for and which batches ended.
    class BufferSource implements MultiBufferSource {
        public final List<RenderType> requested = new ArrayList<>();
        public final List<RenderType> ended = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            requested.add(type);
            return new VertexConsumer() {
            };
        }

        public void m_109912_(RenderType type) {
            ended.add(type);
        }
    }
}

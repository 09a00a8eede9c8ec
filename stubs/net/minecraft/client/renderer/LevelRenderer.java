// Stand-in for Minecraft's LevelRenderer (the game is not served here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    // The line boxes handed to renderLineBox, kept plainly (nothing is drawn).
    public static final List<LineBox> lineBoxes = new ArrayList<>();

    public record LineBox(AABB box, float red, float green, float blue, float alpha) {
    }

    // renderLineBox: draws nothing; keeps the box.
    public static void m_109646_(PoseStack pose, VertexConsumer lines, AABB box, float red, float green, float blue,
            float alpha) {
        lineBoxes.add(new LineBox(box, red, green, blue, alpha));
    }
}

// Stand-in for Minecraft's PoseStack (the game is not served here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

// Nothing is drawn, so poses are not kept; push and pop must still pair up.
public class PoseStack {
    private int depth;

    public void m_85836_() {
        depth++;
    }

    public void m_85849_() {
        if (depth == 0) {
            throw new IllegalStateException("pose stack is empty");
        }
        depth--;
    }

    public void m_85837_(double x, double y, double z) {
    }

    public void m_252880_(float x, float y, float z) {
    }

    public void m_85841_(float x, float y, float z) {
    }

    public void m_252781_(Quaternionf rotation) {
    }
}

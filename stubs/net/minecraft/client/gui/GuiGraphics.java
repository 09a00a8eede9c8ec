// Stand-in for Minecraft's GuiGraphics (the game is not served here): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// Draws nothing; keeps, plainly, the text drawn (each string or tooltip line) and the rectangles filled.
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<String> drawn = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Corners are kept in the order given, whereas the game's fill swaps them into order
        // first.
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        drawn.add(text);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        lines.forEach(line -> drawn.add(line.getString()));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /**
     * No scissor area is kept, so text drawn outside it is still recorded in drawn.
     */
    public void m_280588_(int left, int top, int right, int bottom) {
    }

    public void m_280618_() {
    }
}

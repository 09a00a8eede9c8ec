// Stand-in for Minecraft's Screen (the game is not served here): only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

// Keeps its widgets and hands mouse and key input to them; draws nothing itself.
public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<Button> children = new ArrayList<>();
    private Button focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // init(minecraft, width, height): what Minecraft.setScreen does with a new screen; Forge then posts Init.Post.
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
        // Only Init.Post is posted; Forge in the game also posts Init.Pre first.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::m_142416_));
    }

    protected void m_7856_() {
    }

    protected <T extends Button> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<Button> m_6702_() {
        return Collections.unmodifiableList(children);
    }

    public void m_7522_(Button widget) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (widget != null) {
            widget.m_93692_(true);
        }
        focused = widget;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button widget : List.copyOf(children)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_86600_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Button widget : List.copyOf(children)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        // No widget is told of the release, unlike the game, which passes it on.
        return button == 0 && children.stream().anyMatch(widget -> widget.isMouseOver(mouseX, mouseY));
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The drag reaches no widget, unlike the game, which passes it to the focused one.
        return focused != null && dragging && button == 0;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; the game first asks shouldCloseOnEsc.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}

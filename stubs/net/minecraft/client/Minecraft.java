// Stand-in for Minecraft's Minecraft (the game is not served here): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

// The client side of the single-player process: the host sets the level and the player when one logs in.
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    // The logged-in player itself: client and server share one process and one player object.
    public Player f_91074_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(960, 540); // a 1920x1080 window at GUI scale 2
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ClientPacketListener m_91403_() {
        return f_91073_ == null ? null : connection;
    }

    // One key event as the game's keyboard handler takes it: the open screen gets it, otherwise the key
    // mappings do (action 1 = press, 0 = release, 2 = repeat); then Forge's InputEvent.Key is posted.
    public void keyInput(int key, int scanCode, int action, int modifiers) {
        if (f_91080_ != null) {
            if (action == 0) {
                f_91080_.m_7920_(key, scanCode, modifiers);
            } else {
                f_91080_.m_7933_(key, scanCode, modifiers);
            }
        } else {
            KeyMapping.set(key, scanCode, action != 0);
            if (action == 1) {
                KeyMapping.click(key, scanCode);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }
}

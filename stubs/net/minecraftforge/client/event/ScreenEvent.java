// Stand-in for Forge's ScreenEvent (the game is not served here): only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        private final Consumer<Button> add;

        public Init(Screen screen, Consumer<Button> add) {
            super(screen);
            this.add = add;
        }

        // Adds the widget to the screen.
        public void addListener(Button widget) {
            add.accept(widget);
        }

        // Posted once the screen has made its own widgets.
        public static class Post extends Init {
            public Post(Screen screen, Consumer<Button> add) {
                super(screen, add);
            }
        }
    }
}

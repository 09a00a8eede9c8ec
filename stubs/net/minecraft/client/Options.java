// Stand-in for Minecraft's Options (the game is not served here): only the members this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    // The key mappings registered through RegisterKeyMappingsEvent.
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

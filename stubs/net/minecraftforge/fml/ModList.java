// Stand-in for Forge's ModList (the game is not served here): only the members this mod calls.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    // Ids of the loaded mods; the host may add more.
    public final Set<String> loadedMods = new HashSet<>(Set.of("minecraft", "forge", "skills"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedMods.contains(modId);
    }
}

// Stand-in for Forge's FMLPaths (the game is not served here): only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    // The game directory is the system property skills.gameDir, else the working directory.
    public Path get() {
        Path game = Path.of(System.getProperty("skills.gameDir", "")).toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}

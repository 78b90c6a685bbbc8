// Stand-in for Fabric Loader (not the real loader): holds the game dir set by StandInLauncher.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private volatile Path gameDir = Path.of(".");

    private FabricLoaderImpl() { }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    @Override public Path getConfigDir() { return gameDir.resolve("config"); }
}

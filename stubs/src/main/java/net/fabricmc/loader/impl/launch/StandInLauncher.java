// Stand-in for Fabric Loader (not the real loader): starts the stand-in server with the mods on the classpath.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLauncher");
    private static boolean initialized;

    private StandInLauncher() { }

    private static void initialize() throws IOException, ReflectiveOperationException {
        initialized = true;
        Bootstrap.bootStrap();
        for (JsonObject mod : MixinAgent.modJsons()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only "main" entrypoints are run; Fabric Loader on a dedicated server would also run
            // the mods' "server" entrypoints after these.
            if (entrypoints == null || !entrypoints.has("main")) continue;
            LOGGER.info("Initializing mod {}", mod.has("id") ? mod.get("id").getAsString() : "?");
            for (JsonElement e : entrypoints.getAsJsonArray("main")) {
                // A value in the "Class::member" form is passed unchanged to Class.forName here
                // and the "adapter" field of an object entry is ignored, whereas Fabric's default
                // language adapter resolves "Class::member" to a field or method.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    public static synchronized MinecraftServer start(Path gameDir) {
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir);
        try {
            Files.createDirectories(gameDir.resolve("config"));
            if (!initialized) initialize();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Stand-in launch failed", e);
        }
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        LOGGER.info("Stand-in server started in {}", gameDir.toAbsolutePath());
        return server;
    }

    public static void main(String[] args) {
        MinecraftServer server = start(Path.of(args[0]));
        for (int i = 0; i < 20; i++) server.tickServer(() -> true);
        server.stopServer();
        LOGGER.info("Stand-in server stopped after {} ticks", server.getTickCount());
    }
}

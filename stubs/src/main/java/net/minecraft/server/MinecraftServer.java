// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final WorldData worldData = FeatureFlagSet::of;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private RecipeManager recipeManager;
    private int tickCount;

    public MinecraftServer() {
        // The three levels are created at once with no world loading, unlike the game, which loads
        // level data from storage before it creates them.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        recipeManager = loadRecipes();
    }

    private RecipeManager loadRecipes() {
        RecipeManager manager = new RecipeManager(registries);
        manager.finalizeRecipeLoading(worldData.enabledFeatures());
        return manager;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public WorldData getWorldData() { return worldData; }
    public RegistryAccess.Frozen registryAccess() { return registries; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public int getTickCount() { return tickCount; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * The requested pack ids are ignored and recipes reload synchronously. The returned future is
     * already complete, while in the game it completes later, after an asynchronous reload.
     */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        recipeManager = loadRecipes();
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, () -> { }, true);
        return CompletableFuture.completedFuture(null);
    }

    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}

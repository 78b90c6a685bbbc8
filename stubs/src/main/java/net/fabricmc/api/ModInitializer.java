// Stand-in for Fabric Loader (not the real loader): the main entrypoint interface.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}

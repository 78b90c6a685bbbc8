// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Unregistered values give getId -1 here; Minecraft gives the default entry's id.
 */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override
    public Identifier getDefaultKey() {
        return defaultKey;
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T getValue(Identifier id) {
        T v = super.getValue(id);
        return v == null ? super.getValue(defaultKey) : v;
    }
}

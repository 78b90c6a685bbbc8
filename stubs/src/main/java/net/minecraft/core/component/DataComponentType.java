// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}

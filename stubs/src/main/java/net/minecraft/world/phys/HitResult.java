// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract HitResult.Type getType();

    public Vec3 getLocation() {
        return location;
    }

    public enum Type { MISS, BLOCK, ENTITY }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final float destroyTime;
    protected final float explosionResistance;
    protected final boolean requiresCorrectToolForDrops;
    protected final boolean hasCollision;
    protected final boolean air;
    protected final boolean replaceable;
    protected final boolean liquid;

    protected BlockBehaviour(BlockBehaviour.Properties p) {
        destroyTime = p.destroyTime;
        explosionResistance = p.explosionResistance;
        requiresCorrectToolForDrops = p.requiresCorrectToolForDrops;
        hasCollision = p.hasCollision;
        air = p.air;
        replaceable = p.replaceable;
        liquid = p.liquid;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean air;
        boolean replaceable;
        boolean liquid;
        ResourceKey<Block> id;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties air() {
            air = true;
            // In the game air() only marks the block as air, but here it also turns off collision
            // and makes the block replaceable.
            return noCollision().replaceable();
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties liquid() {
            liquid = true;
            // Likewise, liquid() here also clears collision and sets replaceable, which the game's
            // liquid() leaves to other calls.
            return noCollision().replaceable();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    protected long gameTime;
    private final RandomSource random = RandomSource.create();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public abstract MinecraftServer getServer();
    /**
     * Always false here, unlike a client-side game level.
     */
    public boolean isClientSide() { return false; }
    public long getGameTime() { return gameTime; }
    public DamageSources damageSources() { return damageSources; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return getServer().registryAccess(); }

    /**
     * Unset positions read as air, even outside the build height, where the game gives void air.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }
    /**
     * The flags are ignored, so no neighbour updates or client sync happen, unlike in the game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos) == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        return true;
    }
    /**
     * Writes air with flags 3 and ignores isMoving, where the game restores the position's fluid,
     * such as the water a waterlogged block leaves.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    public void dropResources(BlockPos pos, BlockState state) {
        ItemStack stack = new ItemStack(state.getBlock());
        if (stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        addFreshEntity(item);
    }

    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        // The ray is sampled every 0.05 blocks, where the game steps cell by cell, so it can skip
        // a block that the ray only grazes at a corner.
        int steps = Math.max(1, (int) Math.ceil(d.length() / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState s = getBlockState(pos);
            if (s.isAir() || s.getCollisionShape(this, pos).isEmpty()) continue;
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            Vec3 hit = box.clip(from, to).orElse(p);
            return new BlockHitResult(hit, faceOf(hit, pos), pos, false);
        }
        Vec3 back = from.subtract(to);
        double ax = Math.abs(back.x), ay = Math.abs(back.y), az = Math.abs(back.z);
        Direction face = ay >= ax && ay >= az ? (back.y > 0 ? Direction.UP : Direction.DOWN)
            : ax >= az ? (back.x > 0 ? Direction.EAST : Direction.WEST) : (back.z > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction faceOf(Vec3 h, BlockPos p) {
        if (Math.abs(h.y - p.getY() - 1) < 1e-4) return Direction.UP;
        if (Math.abs(h.y - p.getY()) < 1e-4) return Direction.DOWN;
        if (Math.abs(h.x - p.getX()) < 1e-4) return Direction.WEST;
        if (Math.abs(h.x - p.getX() - 1) < 1e-4) return Direction.EAST;
        return Math.abs(h.z - p.getZ()) < 1e-4 ? Direction.NORTH : Direction.SOUTH;
    }

    protected boolean live(Entity e) { return !e.isRemoved() && e.level() == this; }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, (ServerLevel) this);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (cls.isInstance(e) && live(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }
    public Player getPlayerByUUID(UUID uuid) {
        for (Entity e : entities) if (e instanceof Player p && live(e) && e.getUUID().equals(uuid)) return p;
        return null;
    }

    /**
     * Only records the sound: position, volume and pitch are dropped and no player hears it.
     */
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        sounds.add(sound);
    }
    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
        sounds.add(sound.value());
    }
}

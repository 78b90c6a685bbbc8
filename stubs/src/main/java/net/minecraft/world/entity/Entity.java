// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private double floorY = Double.NaN;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround = true;
    private boolean shiftKeyDown;
    public double fallDistance;
    public boolean hurtMarked;
    public int invulnerableTime;
    public int tickCount;
    private int remainingFireTicks;
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public DamageSources damageSources() { return level.damageSources(); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Component getName() { return Component.literal(type.description()); }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        teleportTo(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        if (!(y >= floorY)) floorY = y;
    }
    /**
     * Changing levels moves this object itself into the destination and always reports success,
     * whereas the game makes a copy there and removes this one.
     */
    public boolean teleportTo(ServerLevel dest, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean setCamera) {
        if (relative.contains(Relative.X)) x += this.x;
        if (relative.contains(Relative.Y)) y += this.y;
        if (relative.contains(Relative.Z)) z += this.z;
        if (relative.contains(Relative.Y_ROT)) yRot += this.yRot;
        if (relative.contains(Relative.X_ROT)) xRot += this.xRot;
        if (dest != level) {
            floorY = Double.NaN;
            dest.addDuringTeleport(this);
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getLookAngle() {
        double f = xRot * Math.PI / 180, g = -yRot * Math.PI / 180;
        return new Vec3(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }
    public float getEyeHeight() { return type.eyeHeight; }
    public double getEyeY() { return y + type.eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public float getBbWidth() { return type.width; }
    public float getBbHeight() { return type.height; }
    public AABB getBoundingBox() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /**
     * Only the water block at eye height counts, so waterlogged blocks do not; the game checks the
     * water fluid at the eyes.
     */
    public boolean isUnderWater() { return level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(net.minecraft.world.level.block.Blocks.WATER); }

    public boolean addTag(String tag) { return tags.add(tag); }
    public Set<String> getTags() { return tags; }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) {
        int ticks = (int) Math.floor(seconds * 20);
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }
    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Only the first reason is recorded; the game also dismounts riders and notifies the level
     * when an entity is removed.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }
    public void playerTouch(Player player) {}
    public ItemStack getWeaponItem() { return null; }
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        igniteForSeconds(8);
        hurtServer(level, damageSources().lightningBolt(), 5.0F);
    }

    /**
     * Movement runs here for every entity, whereas the game's base Entity tick leaves movement to
     * subclasses.
     */
    public void tick() {
        tickCount++;
        baseTick();
        move();
    }

    protected void baseTick() {
        if (invulnerableTime > 0) invulnerableTime--;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    /**
     * The game's base Entity has no gravity; here every entity falls at 0.08 per tick unless a
     * subclass overrides this.
     */
    protected double getDefaultGravity() { return 0.08; }

    /**
     * Unlike the game's box collision and block friction, this lands only on a block with a
     * collision shape in the single column under the new x and z, or on the lowest height it was
     * teleported to or started from, with fixed slowdowns.
     */
    protected void move() {
        if (Double.isNaN(floorY)) floorY = y;
        Vec3 d = deltaMovement;
        double nx = x + d.x, ny = y + d.y, nz = z + d.z, ground = groundBelow(nx, nz, ny);
        if (ny <= ground && d.y <= 0) {
            fallDistance += y - ground;
            setPos(nx, ground, nz);
            onGround = true;
            if (fallDistance > 0 && level instanceof ServerLevel) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0;
            d = new Vec3(d.x * 0.546, 0, d.z * 0.546);
        } else {
            onGround = false;
            if (d.y < 0) fallDistance -= d.y;
            setPos(nx, ny, nz);
            d = new Vec3(d.x * 0.91, (d.y - getDefaultGravity()) * 0.98, d.z * 0.91);
        }
        deltaMovement = new Vec3(Math.abs(d.x) < 0.003 ? 0 : d.x, d.y, Math.abs(d.z) < 0.003 ? 0 : d.z);
    }

    private double groundBelow(double nx, double nz, double ny) {
        int bx = (int) Math.floor(nx), bz = (int) Math.floor(nz);
        for (int by = (int) Math.floor(y + 1e-6) - 1; by + 1 > floorY && by >= Math.floor(ny) - 1; by--) {
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState s = level.getBlockState(pos);
            if (!s.isAir() && !s.getCollisionShape(level, pos).isEmpty()) return by + 1;
        }
        return floorY;
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}

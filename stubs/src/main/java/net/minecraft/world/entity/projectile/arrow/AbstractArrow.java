// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean inGround;
    private int life;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon != null ? firedFromWeapon.copy() : null;
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getWeaponItem() { return firedFromWeapon; }
    public double getBaseDamage() { return baseDamage; }
    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }
    public boolean isCritArrow() { return critArrow; }
    public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }
    public boolean isInGround() { return inGround; }

    public void tick() {
        tickCount++;
        baseTick();
        if (inGround) {
            if (++life >= 1200) discard();
            return;
        }
        if (!(level() instanceof ServerLevel sl)) return;
        Vec3 from = position(), motion = getDeltaMovement(), to = from.add(motion);
        BlockHitResult block = sl.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blockHit = block.getType() == HitResult.Type.BLOCK;
        if (blockHit) to = block.getLocation();
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // Only living entities count as targets; Minecraft arrows can also hit entities such as
        // end crystals.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(motion).inflate(1.0), e -> e.isAlive() && e != getOwner())) {
            Optional<Vec3> p = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (p.isPresent() && from.distanceToSqr(p.get()) < best) {
                best = from.distanceToSqr(p.get());
                hit = e;
            }
        }
        if (hit != null) {
            onHitEntity(sl, hit);
            return;
        }
        setPos(to.x, to.y, to.z);
        if (blockHit) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
        } else {
            setDeltaMovement(motion.scale(0.99).add(0, -0.05, 0));
        }
    }

    protected void onHitEntity(ServerLevel level, LivingEntity target) {
        Entity owner = getOwner();
        // The crit flag adds no damage here; Minecraft adds a random bonus to critical arrows.
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        if (getRemainingFireTicks() > 0) target.igniteForSeconds(5.0F);
        target.hurtServer(level, damageSources().arrow(this, owner != null ? owner : this), damage);
        // Always removed here; Minecraft bounces an arrow off a target that takes no damage.
        discard();
    }

    public void playerTouch(Player player) {
        // CREATIVE_ONLY arrows can never be picked up here, though Minecraft lets players with
        // infinite materials take them.
        if (inGround && pickup == Pickup.ALLOWED && player.getInventory().add(pickupItemStack.copy())) discard();
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}

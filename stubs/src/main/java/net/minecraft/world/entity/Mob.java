// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return damage > 0 && target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    /**
     * Walks straight at the target and strikes within reach; the game's mobs chase and attack
     * through AI goals and pathfinding instead.
     */
    public void tick() {
        super.tick();
        if (attackCooldown > 0) attackCooldown--;
        if (target != null && (!target.isAlive() || target.level() != level())) target = null;
        if (target == null || !isAlive() || !(level() instanceof ServerLevel sl)) return;
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        if (distanceToSqr(target) <= reach) {
            if (attackCooldown == 0) {
                attackCooldown = 20;
                doHurtTarget(sl, target);
            }
        } else {
            Vec3 dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ()).normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED));
            setPos(getX() + dir.x, getY(), getZ() + dir.z);
            setYRot((float) (Math.atan2(dir.z, dir.x) * 180 / Math.PI) - 90.0F);
        }
    }
}

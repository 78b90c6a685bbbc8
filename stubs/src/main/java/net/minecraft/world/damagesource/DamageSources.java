// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

public class DamageSources {
    private static DamageSource of(String id, Entity direct, Entity causing, boolean bypassesArmor) {
        return new DamageSource(id, direct, causing, bypassesArmor);
    }

    /**
     * Each call builds a new source, whereas the game hands back one cached instance for fixed
     * kinds such as magic, fall and fire.
     */
    public DamageSource magic() { return of("magic", null, null, true); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return of("indirectMagic", direct, causing, true); }
    public DamageSource playerAttack(Player player) { return of("player", player, player, false); }
    public DamageSource mobAttack(LivingEntity mob) { return of("mob", mob, mob, false); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return of("arrow", arrow, owner, false); }
    public DamageSource lightningBolt() { return of("lightningBolt", null, null, false); }
    public DamageSource onFire() { return of("onFire", null, null, true); }
    public DamageSource fall() { return of("fall", null, null, true); }
}

// Stand-in for Fabric API (not the real library): same names and signatures for the mod's calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Fabric API, whose class also has events such as AFTER_DAMAGE and MOB_CONVERSION, this
 * stub declares only ALLOW_DAMAGE, ALLOW_DEATH and AFTER_DEATH.
 */
public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() { }

    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class, ls -> (e, src, amt) -> {
        for (var l : ls) if (!l.allowDamage(e, src, amt)) return false;
        return true;
    });
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class, ls -> (e, src, amt) -> {
        for (var l : ls) if (!l.allowDeath(e, src, amt)) return false;
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, ls -> (e, src) -> { for (var l : ls) l.afterDeath(e, src); });

    @FunctionalInterface public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }
    @FunctionalInterface public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount); }
    @FunctionalInterface public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource damageSource); }
}

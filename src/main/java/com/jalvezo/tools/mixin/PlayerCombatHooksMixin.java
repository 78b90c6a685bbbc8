/*
 * Two independent hooks on Player fire only for a server player. crit is hooked at HEAD, so the
 * dispatcher sees the target before vanilla's crit handling. causeFallDamage is hooked at RETURN,
 * so its boolean result can decide whether the event fires.
 */
package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notifies the ability dispatcher of two player events:
 * <ul>
 *   <li>critical hits on a living target, from {@link Player#crit(Entity)};</li>
 *   <li>landings that cause fall damage, from the player's {@code causeFallDamage}.</li>
 * </ul>
 */
@Mixin(Player.class)
public abstract class PlayerCombatHooksMixin {

    @Inject(method = "crit", at = @At("HEAD"))
    private void fiwTools$onCrit(Entity target, CallbackInfo ci) {
        Player self = (Player) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof ServerPlayer serverPlayer)) return;
        // Non-living targets are skipped because the dispatcher takes a LivingEntity.
        if (!(target instanceof LivingEntity living)) return;
        AbilityDispatcher.INSTANCE.onCrit(serverPlayer, living);
    }

    @Inject(method = "causeFallDamage", at = @At("RETURN"))
    private void fiwTools$onFall(double fallDistance, float multiplier, DamageSource source,
                                 CallbackInfoReturnable<Boolean> cir) {
        // A false return means the landing dealt no fall damage, so nothing is reported.
        if (!cir.getReturnValue()) return;
        Player self = (Player) (Object) this;
        if (!(self instanceof ServerPlayer serverPlayer)) return;
        // The raw fall distance is passed, not the multiplier or the damage dealt.
        AbilityDispatcher.INSTANCE.onFall(serverPlayer, fallDistance);
    }
}

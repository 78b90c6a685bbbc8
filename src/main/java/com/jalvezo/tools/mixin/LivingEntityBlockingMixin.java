/*
 * Runs after vanilla's applyItemBlocking and passes on its return value, the damage the block took
 * off, as the blocked amount.
 */
package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notifies the ability dispatcher when a player blocks a positive amount of damage with an item.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityBlockingMixin {

    @Inject(method = "applyItemBlocking",
            at = @At("RETURN"))
    private void fiwTools$onShieldBlock(ServerLevel level, DamageSource source, float amount,
                                        CallbackInfoReturnable<Float> cir) {
        // A return of 0 means nothing was blocked, so no event fires.
        if (cir.getReturnValue() <= 0f) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof ServerPlayer player)) return;

        // The attacker stays null when the damage has no living source entity, and the dispatcher
        // then receives null.
        LivingEntity attacker = null;
        if (source.getEntity() instanceof LivingEntity living) attacker = living;

        AbilityDispatcher.INSTANCE.onShieldBlock(player, attacker,
                cir.getReturnValue(), self.getItemBlockingWith());
    }
}

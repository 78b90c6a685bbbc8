package com.jalvezo.tools.mixin;

import com.jalvezo.tools.FiwTools;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires ON_DEATH and stashes keep-on-death stacks where a player really dies. ALLOW_DEATH is too
 * early: a totem, or a later listener, may still cancel the death there.
 */
@Mixin(ServerPlayer.class)
public abstract class PlayerDeathMixin {

    /** HEAD, before anything drops. */
    @Inject(method = "die", at = @At("HEAD"))
    private void fiwTools$onDeath(DamageSource source, CallbackInfo ci) {
        FiwTools.onPlayerDeath((ServerPlayer) (Object) this);
    }
}

/*
 * Two hooks wrap completeUsingItem for server players: the HEAD hook reports the FIW item while it
 * is still the use item, and the RETURN hook calls InfiniteItems.rearm after vanilla's body has
 * run.
 */
package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;
import com.jalvezo.tools.build.FiwItems;
import com.jalvezo.tools.infinite.InfiniteItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the ability dispatcher when a player finishes using an FIW item.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityConsumeMixin {

    @Inject(method = "completeUsingItem", at = @At("HEAD"))
    private void fiwTools$onConsume(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // HEAD timing matters because vanilla clears the use item as it completes, so getUseItem
        // read afterwards would be empty.
        if (!(self instanceof ServerPlayer player) || player.level().isClientSide()) return;
        ItemStack use = player.getUseItem();
        if (use.isEmpty() || !FiwItems.isFiwItem(use)) return;
        AbilityDispatcher.INSTANCE.onConsume(player, use);
    }

    /** The remainder an infinite stack left carries none of its own: arm it again. */
    @Inject(method = "completeUsingItem", at = @At("RETURN"))
    private void fiwTools$rearm(CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer player && !player.level().isClientSide()) InfiniteItems.rearm(player);
    }
}

package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;
import com.jalvezo.tools.build.FiwItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the ability dispatcher when a player stops using an FIW item, passing the ticks it was
 * used for; runs before vanilla releases the item.
 */
@Mixin(LivingEntity.class)
public abstract class ChargeReleaseMixin {

    /**
     * HEAD, so getUseItem and getTicksUsingItem still hold the values from before vanilla releases
     * and clears them.
     */
    @Inject(method = "releaseUsingItem", at = @At("HEAD"))
    private void fiwTools$onChargeRelease(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) return;
        if (!(self instanceof ServerPlayer player)) return;
        ItemStack stack = self.getUseItem();
        if (stack.isEmpty() || !FiwItems.isFiwItem(stack)) return;
        int ticksUsed = self.getTicksUsingItem();
        // A release with zero ticks of use is not reported.
        if (ticksUsed <= 0) return;
        AbilityDispatcher.INSTANCE.onChargeRelease(player, stack, ticksUsed);
    }
}

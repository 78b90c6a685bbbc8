/*
 * Measures how much of an FIW stack a player takes by copying the entity's stack when playerTouch
 * starts and comparing counts when it ends. The copy lives in a per-entity field: every path
 * through the capture hook overwrites it, and the tail hook clears it after reporting.
 */
package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;
import com.jalvezo.tools.build.FiwItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the ability dispatcher when a player picks up an FIW item, with the amount taken.
 */
@Mixin(ItemEntity.class)
public abstract class ItemEntityPickupMixin {

    @Unique
    private ItemStack fiwTools$beforePickup = ItemStack.EMPTY;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void fiwTools$capture(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // These paths clear the field rather than just returning, so a copy left from an earlier
        // touch never reaches the tail hook.
        if (self.level().isClientSide()) { fiwTools$beforePickup = ItemStack.EMPTY; return; }
        if (!(player instanceof ServerPlayer)) { fiwTools$beforePickup = ItemStack.EMPTY; return; }
        ItemStack held = self.getItem();
        // A copy is needed because vanilla shrinks the entity's own stack in place while moving it
        // into the inventory.
        fiwTools$beforePickup = FiwItems.isFiwItem(held) ? held.copy() : ItemStack.EMPTY;
    }

    @Inject(method = "playerTouch", at = @At("TAIL"))
    private void fiwTools$onPickup(Player player, CallbackInfo ci) {
        if (fiwTools$beforePickup.isEmpty()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ItemEntity self = (ItemEntity) (Object) this;
        // A fully picked-up entity is removed, so it counts as 0 left; for example, 16 before and
        // 10 left gives 6 taken.
        int remaining = self.isRemoved() ? 0 : self.getItem().getCount();
        int taken = fiwTools$beforePickup.getCount() - remaining;
        if (taken > 0) {
            ItemStack pickedUp = fiwTools$beforePickup.copyWithCount(taken);
            AbilityDispatcher.INSTANCE.onPickup(serverPlayer, pickedUp);
        }
        fiwTools$beforePickup = ItemStack.EMPTY;
    }
}

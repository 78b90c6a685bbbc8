package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;
import com.jalvezo.tools.build.FiwItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notifies the ability dispatcher when a player drops an FIW item; Fabric API has no drop event.
 */
@Mixin(ServerPlayer.class)
public abstract class PlayerDropMixin {

    /**
     * RETURN: only drops that made an item entity (non-null return) are reported.
     */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("RETURN"))
    private void fiwTools$onDrop(ItemStack stack, boolean dropAround, boolean includeThrowerName,
                                 CallbackInfoReturnable<ItemEntity> cir) {
        if (cir.getReturnValue() == null || !FiwItems.isFiwItem(stack)) return;
        AbilityDispatcher.INSTANCE.onDrop((ServerPlayer) (Object) this, stack);
    }
}

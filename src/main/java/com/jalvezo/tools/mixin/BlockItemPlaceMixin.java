package com.jalvezo.tools.mixin;

import com.jalvezo.tools.ability.AbilityDispatcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Notifies the ability dispatcher when a player places a block via {@link BlockItem#place}.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemPlaceMixin {

    /**
     * Runs at RETURN; results that do not consume the action are ignored.
     */
    @Inject(method = "place", at = @At("RETURN"))
    private void fiwTools$onBlockPlace(BlockPlaceContext ctx, CallbackInfoReturnable<InteractionResult> cir) {
        if (!cir.getReturnValue().consumesAction()) return;
        if (!(ctx.getPlayer() instanceof ServerPlayer player)) return;
        // Reports the placed cell: the clicked one when it was replaceable (tall grass, a snow
        // layer), else the one next to the clicked face, e.g. clicking (0,64,0) on its UP face
        // gives (0,65,0).
        AbilityDispatcher.INSTANCE.onBlockPlace(player, ctx.getClickedPos());
    }
}

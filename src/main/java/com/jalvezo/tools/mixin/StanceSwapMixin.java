package com.jalvezo.tools.mixin;

import com.jalvezo.tools.stance.StanceHandler;

import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the swap-hands action server-side. When
 * {@link com.jalvezo.tools.stance.StanceHandler#onSwapHands} handles it, vanilla's handling is cancelled.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class StanceSwapMixin {

    /**
     * The player this packet listener serves.
     */
    @Shadow public ServerPlayer player;

    @Inject(method = "handlePlayerAction", at = @At("HEAD"), cancellable = true)
    private void fiwTools$stanceToggle(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        // Every other player action passes through untouched.
        if (packet.getAction() != ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) return;
        // Only act when running on the server thread, not on the earlier network-thread call.
        if (!player.level().getServer().isSameThread()) return;
        // Vanilla's swap is cancelled only when the handler reports it handled the action;
        // otherwise the normal swap runs.
        if (StanceHandler.INSTANCE.onSwapHands(player)) ci.cancel();
    }
}

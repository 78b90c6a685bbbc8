// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        switch (packet.getAction()) {
            case SWAP_ITEM_WITH_OFFHAND -> {
                ItemStack offhand = player.getOffhandItem();
                player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
                player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
            }
            case RELEASE_USE_ITEM -> player.releaseUsingItem();
            case STOP_DESTROY_BLOCK -> player.gameMode.destroyBlock(packet.getPos());
            // Other actions, such as dropping items or starting a break, do nothing here, unlike
            // the game.
            default -> { }
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class ServerboundPlayerActionPacket {
    private final BlockPos pos;
    private final Action action;

    /**
     * The direction argument is dropped in this stub; the game's packet stores it and returns it
     * from getDirection.
     */
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    public Action getAction() { return action; }

    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND }
}

// Stand-in for Fabric API (not the real library): same names and signatures for the mod's calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only AFTER is declared here, while Fabric API's class also has BEFORE and CANCELED.
 */
public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() { }

    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class,
            ls -> (w, p, pos, st, be) -> { for (var l : ls) l.afterBlockBreak(w, p, pos, st, be); });

    @FunctionalInterface public interface After { void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity); }
}

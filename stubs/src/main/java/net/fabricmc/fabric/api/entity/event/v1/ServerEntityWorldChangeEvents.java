// Stand-in for Fabric API (not the real library): same names and signatures for the mod's calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityWorldChangeEvents {
    private ServerEntityWorldChangeEvents() { }

    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = EventFactory.createArrayBacked(AfterPlayerChange.class,
            ls -> (p, from, to) -> { for (var l : ls) l.afterChangeWorld(p, from, to); });

    @FunctionalInterface public interface AfterPlayerChange { void afterChangeWorld(ServerPlayer player, ServerLevel origin, ServerLevel destination); }
}

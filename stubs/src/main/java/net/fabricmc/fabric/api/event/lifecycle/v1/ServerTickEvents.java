// Stand-in for Fabric API (not the real library): same names and signatures for the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    private ServerTickEvents() { }

    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class, ls -> s -> { for (var l : ls) l.onEndTick(s); });

    @FunctionalInterface public interface EndTick { void onEndTick(MinecraftServer server); }
}

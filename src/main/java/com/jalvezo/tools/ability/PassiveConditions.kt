package com.jalvezo.tools.ability

import com.google.gson.JsonObject
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/** Conditions in an ability's params that must hold for it to fire; none named means no check. */
object PassiveConditions {
    /** `inCombat` true/false: whether the player took damage within the last `combatTicks` (default 100). */
    fun met(player: ServerPlayer, world: ServerLevel, params: JsonObject): Boolean {
        if (params.get("inCombat")?.isJsonPrimitive != true) return true
        val since = world.gameTime - AbilityState.lastDamageTickOf(player.uuid)
        return params.optB("inCombat", true) == (since in 0..params.optI("combatTicks", 100).toLong())
    }
}

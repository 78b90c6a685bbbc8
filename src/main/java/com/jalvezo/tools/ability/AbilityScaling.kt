package com.jalvezo.tools.ability

import com.jalvezo.tools.charge.ChargeHandler
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.streak.KillstreakHandler
import com.google.gson.JsonObject
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Resolves the scaling list on an AbilityDef into concrete numeric params.
 *
 * Each entry computes `stat`×`perPoint`, optionally capped, and ADDS it to the named
 * numeric `param` (a missing or non-numeric param counts as 0). Stats are read live
 * from the player/stack:
 *   "imbue_count" — ImbueMods.readCount
 *   "streak_tier" — KillstreakHandler.tier
 *   "charges"     — ChargeHandler.charges
 *   "max_health"  — player.maxHealth
 * Any other stat counts as 0.
 */
object AbilityScaling {

    /**
     * Returns [ab].params with scaling deltas applied to a copy (the input is not mutated);
     * with no scaling entries, [ab].params itself is returned.
     */
    fun resolve(player: ServerPlayer, stack: ItemStack, def: ItemDefinition, ab: ItemDefinition.AbilityDef): JsonObject {
        // This returns the shared params object, so modifying the result would change the
        // definition's own params.
        if (ab.scaling.isEmpty()) return ab.params
        val out = ab.params.deepCopy()
        for (s in ab.scaling) {
            // The cap limits only this entry's delta, not the param's resulting total, and only
            // from above. For example, perPoint 0.5 with 10 charges and cap 3 gives 5, capped to
            // 3.
            val delta = (s.perPoint * statValue(player, stack, def, s.stat)).let { d -> if (s.cap != null) d.coerceAtMost(s.cap) else d }
            // Several entries naming the same param stack, because each reads the running value. A
            // string or object value there is replaced by a number.
            val cur = out.get(s.param)?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asDouble else 0.0 } ?: 0.0
            out.addProperty(s.param, cur + delta)
        }
        return out
    }

    private fun statValue(player: ServerPlayer, stack: ItemStack, def: ItemDefinition, stat: String): Double = when (stat) {
        "imbue_count" -> ImbueMods.readCount(stack).toDouble()
        "streak_tier" -> KillstreakHandler.tier(stack, def).toDouble()
        "charges"     -> ChargeHandler.charges(stack).toDouble()
        "max_health"  -> player.maxHealth.toDouble()
        else -> 0.0
    }
}

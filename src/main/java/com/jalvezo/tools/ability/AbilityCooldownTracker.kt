package com.jalvezo.tools.ability

import net.minecraft.server.level.ServerPlayer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

/**
 * Server-side per-player ability cooldowns, keyed by `"<itemId>#<abilityIndex>"` (or a shared group
 * key) so two abilities on one tool cool down independently. The stored tick a cooldown runs until
 * is compared against the server `gameTime`.
 */
object AbilityCooldownTracker {

    /**
     * Keyed by player UUID, so entries stay until cleared or removed, independent of any
     * ServerPlayer instance.
     */
    private val cooldowns = ConcurrentHashMap<UUID, MutableMap<String, Long>>()

    /** Ability cooldown key, unique per item and per ability slot. */
    fun key(itemId: String?, abilityIndex: Int): String = "${itemId ?: "_"}#$abilityIndex"

    /**
     * Cooldown key for a cast. With a [group] tag the cooldown is shared by every item that declares
     * the same group name (case-insensitive); without one it falls back to the per-ability [key].
     */
    fun keyFor(itemId: String?, abilityIndex: Int, group: String?): String =
        if (group.isNullOrEmpty()) key(itemId, abilityIndex) else "group:${group.lowercase()}"

    /** Whether [key]'s cooldown has expired or was never armed. */
    fun isReady(player: ServerPlayer, key: String): Boolean {
        // A key with no entry, never armed or already cleared, counts as ready.
        val until = cooldowns[player.uuid]?.get(key) ?: return true
        return player.level().gameTime >= until
    }

    /** Start [cooldownTicks] on [key] (no-op when not positive). */
    fun arm(player: ServerPlayer, key: String, cooldownTicks: Int) {
        if (cooldownTicks <= 0) return
        // Stores an absolute end tick, so the remaining time shrinks as gameTime advances without
        // per-tick updates.
        cooldowns.computeIfAbsent(player.uuid) { ConcurrentHashMap() }[key] =
            player.level().gameTime + cooldownTicks
    }

    /** Clear all cooldowns on [keys]. Returns how many were removed. */
    fun clearKeys(player: ServerPlayer, keys: Iterable<String>): Int {
        val map = cooldowns[player.uuid] ?: return 0
        var cleared = 0
        for (key in keys) {
            if (map.remove(key) != null) cleared++
        }
        // Drop the player's inner map once it is empty so players with no cooldowns leave no
        // entry.
        if (map.isEmpty()) cooldowns.remove(player.uuid)
        return cleared
    }

    /**
     * Shorten running cooldowns on [keys] — [ticks] flat plus [percent] of the remaining time (both
     * stack). A cooldown it reduces all the way to (or past) zero is cleared outright. Returns how
     * many were shortened.
     */
    fun reduceKeys(player: ServerPlayer, keys: Iterable<String>, ticks: Int, percent: Float): Int {
        if (ticks <= 0 && percent <= 0f) return 0
        val map = cooldowns[player.uuid] ?: return 0
        val now = player.level().gameTime
        var reduced = 0
        for (key in keys) {
            val until = map[key] ?: continue
            // Expired entries are skipped and not counted, but they stay in the map.
            if (until <= now) continue
            val remaining = until - now
            // With 100 ticks left, ticks=10 and percent=0.25 take 10 + ceil(25.0) = 35, leaving
            // 65.
            val take = ticks + (if (percent > 0f) ceil(remaining * percent).toLong() else 0L)
            // A negative ticks value can cancel out the percent part; such keys stay unchanged and
            // uncounted.
            if (take <= 0L) continue
            val newUntil = until - take
            if (newUntil <= now) map.remove(key) else map[key] = newUntil
            reduced++
        }
        if (map.isEmpty()) cooldowns.remove(player.uuid)
        return reduced
    }

    fun clear(player: ServerPlayer) {
        cooldowns.remove(player.uuid)
    }
}

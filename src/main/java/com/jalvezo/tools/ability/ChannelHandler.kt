/*
 * Runs timed per-player channel actions that finish after a set number of ticks unless the player
 * stops sneaking (when required), moves too far from where they started, or takes damage. start
 * records a Channel under the player's UUID, and tick, called with the server, checks each entry
 * and fires the interrupt, progress or complete callback. While a channel runs, tick also shows an
 * action-bar progress bar and a particle ring that shrinks as it fills. All methods share one
 * concurrent map, so each player has at most one channel.
 */
package com.jalvezo.tools.ability

import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin

object ChannelHandler {

    /**
     * Keyed by player UUID; a ConcurrentHashMap lets tick remove entries through its iterator
     * while walking the map.
     */
    private val channels = ConcurrentHashMap<UUID, Channel>()

    fun isChanneling(id: UUID): Boolean = channels.containsKey(id)

    class Channel(
        val startTick: Long,
        val durationTicks: Int,
        val requireSneak: Boolean,
        val maxMoveSq: Double,
        val anchor: Vec3,
        val label: String,
        val particle: ParticleOptions,
        val onProgress: (ServerPlayer, Int) -> Unit,
        val onComplete: (ServerPlayer) -> Unit,
        val onInterrupt: (ServerPlayer) -> Unit
    )

    fun start(
        player: ServerPlayer,
        durationTicks: Int,
        requireSneak: Boolean,
        maxMove: Double,
        label: String,
        particle: ParticleOptions,
        onProgress: (ServerPlayer, Int) -> Unit = { _, _ -> },
        onInterrupt: (ServerPlayer) -> Unit = {},
        onComplete: (ServerPlayer) -> Unit
    ): Boolean {
        // Returns false without replacing the entry, so a running channel is never overwritten.
        if (channels.containsKey(player.uuid)) return false
        channels[player.uuid] = Channel(
            startTick = player.level().gameTime,
            durationTicks = durationTicks.coerceAtLeast(1),
            requireSneak = requireSneak,
            maxMoveSq = maxMove * maxMove,
            anchor = player.position(),
            label = label,
            particle = particle,
            onProgress = onProgress,
            onComplete = onComplete,
            onInterrupt = onInterrupt
        )
        return true
    }

    fun cancel(id: UUID) {
        channels.remove(id)
    }

    fun clear() {
        channels.clear()
    }

    fun tick(server: MinecraftServer) {
        if (channels.isEmpty()) return
        val it = channels.entries.iterator()
        while (it.hasNext()) {
            val (id, ch) = it.next()
            val p = server.playerList.getPlayer(id)
            // Players who left or died are dropped without calling onInterrupt.
            if (p == null || !p.isAlive) { it.remove(); continue }

            val now = p.level().gameTime
            val elapsed = (now - ch.startTick).toInt()
            val brokenSneak = ch.requireSneak && !p.isShiftKeyDown
            val brokenMove = p.position().distanceToSqr(ch.anchor) > ch.maxMoveSq
            // Only damage recorded after the start tick counts, so earlier hits don't break a new
            // channel.
            val hit = AbilityState.lastDamageTickOf(id) > ch.startTick

            if (brokenSneak || brokenMove || hit) {
                // Removed before the callback so a callback that starts a new channel isn't
                // refused by start.
                it.remove()
                runSafe { ch.onInterrupt(p) }
                p.displayClientMessage(Component.literal("\u00a78Channel broken."), true)
                p.level().playSound(
                    null, p.x, p.y, p.z, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 0.5f, 0.8f
                )
                continue
            }

            runSafe { ch.onProgress(p, elapsed) }
            // Example: 30 of 60 ticks gives 0.5; the clamp stops a late tick from overfilling the
            // bar.
            val frac = (elapsed.toDouble() / ch.durationTicks).coerceIn(0.0, 1.0)
            p.displayClientMessage(bar(ch.label, frac), true)

            val lvl = p.level()
            val pos = p.position()
            // Radius goes from 1.6 blocks at the start down to 0.3 at completion.
            spawnRing(lvl, pos, 0.3 + (1.0 - frac) * 1.3, ch.particle)

            // The final tick still shows progress and the full bar before onComplete runs.
            if (elapsed >= ch.durationTicks) {
                it.remove()
                runSafe { ch.onComplete(p) }
            }
        }
    }

    private fun bar(label: String, frac: Double): Component {
        // Example: frac 0.47 gives 4 filled and 6 empty cells, labelled 47%.
        val filled = (frac * 10).toInt().coerceIn(0, 10)
        val empty = 10 - filled
        val percent = (frac * 100).toInt()
        val f = "■".repeat(filled)
        val e = "■".repeat(empty)
        return TextParser.parse("$label &8[&c$f&7$e&8] &f$percent%")
    }

    private fun spawnRing(lvl: ServerLevel, pos: Vec3, radius: Double, particle: ParticleOptions) {
        val points = 12
        for (i in 0 until points) {
            // Twelve points, 30 degrees apart, drawn just above the player's feet.
            val ang = (i.toDouble() / points) * 2 * Math.PI
            val ox = pos.x + cos(ang) * radius
            val oz = pos.z + sin(ang) * radius
            lvl.sendParticles(particle, ox, pos.y + 0.15, oz, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    /**
     * Swallowing callback exceptions keeps one failing callback from stopping the loop for other
     * players.
     */
    private inline fun runSafe(block: () -> Unit) {
        try { block() } catch (_: Exception) {}
    }
}

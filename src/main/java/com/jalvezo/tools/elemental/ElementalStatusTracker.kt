package com.jalvezo.tools.elemental

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages the elemental statuses on living entities.
 *
 * Every game tick:
 * - Decrement counters; remove expired entries.
 * - Every 10 ticks: apply Frozen slowness and snowflake particles.
 * - Every 20 ticks (1 s): Soaked drip particles and Shocked pulse damage.
 */
object ElementalStatusTracker {

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Apply or refresh an elemental status on [uuid].
     * If the status is already active its duration becomes the longer of the two.
     */
    fun apply(uuid: UUID, status: ElementalStatus, ticks: Int) {
        val inner = statuses.getOrPut(uuid) { ConcurrentHashMap() }
        val entry = StatusEntry(ticksLeft = ticks)
        // Keeps the longer duration: 30 ticks left, reapplied with 20, stays at 30.
        inner.merge(status, entry) { existing, new ->
            // Extend the timer but keep the accumulated effect timer
            StatusEntry(ticksLeft = maxOf(existing.ticksLeft, new.ticksLeft),
                        effectTimer = existing.effectTimer)
        }
    }

    /** Returns true if the entity currently has the given status active. */
    fun has(uuid: UUID, status: ElementalStatus): Boolean =
        statuses[uuid]?.containsKey(status) == true

    /** Manually remove a specific status. */
    fun clear(uuid: UUID, status: ElementalStatus) {
        statuses[uuid]?.remove(status)
        // Drops the empty inner map so the empty-check in processTick can short-circuit.
        if (statuses[uuid]?.isEmpty() == true) statuses.remove(uuid)
    }

    /** Remove all statuses from a living entity. */
    fun clearAll(uuid: UUID) { statuses.remove(uuid) }

    /**
     * The tick counter is not reset.
     */
    fun reset() { statuses.clear() }

    // ── Tick loop ─────────────────────────────────────────────────────────────

    fun processTick(server: MinecraftServer) {
        // With nothing tracked the counter doesn't advance, so the cadence pauses.
        if (statuses.isEmpty()) return
        tick++

        val doFx       = tick % 10 == 0   // Frozen slow refresh + snowflakes
        val doShock    = tick % 20 == 0   // Soaked drips + Shocked pulse damage

        val deadEntities = mutableListOf<UUID>()

        for ((uuid, entityStatuses) in statuses) {
            // Find entity instance across all dimensions
            var entity: LivingEntity? = null
            // The entity is looked up only on effect ticks. On other ticks it stays null, so only
            // the countdowns run.
            if (doFx || doShock) {
                for (level in server.allLevels) {
                    val ent = level.getEntity(uuid)
                    if (ent is LivingEntity) { entity = ent; break }
                }
            }

            val toRemove = mutableListOf<ElementalStatus>()

            for ((status, entry) in entityStatuses) {
                // Countdown runs even when the entity is missing or dead, so statuses still
                // expire. An entry applied with 1 tick expires on the next tick with no effect.
                entry.ticksLeft--
                if (entry.ticksLeft <= 0) {
                    toRemove.add(status)
                    continue
                }

                val e = entity ?: continue
                if (!e.isAlive) continue

                when (status) {
                    ElementalStatus.FROZEN -> {
                        // Slowness lasts 15 ticks and is reapplied every 10, so the 5-tick overlap
                        // keeps it unbroken while Frozen lasts.
                        if (doFx) {
                            // Refresh slowness
                            e.addEffect(MobEffectInstance(MobEffects.SLOWNESS, 15, 5, false, false))
                            // Snowflake particles
                            (e.level() as? ServerLevel)?.sendParticles(
                                ParticleTypes.SNOWFLAKE,
                                e.x, e.y + 1.0, e.z,
                                6, 0.3, 0.5, 0.3, 0.02
                            )
                        }
                    }

                    ElementalStatus.SOAKED -> {
                        if (doShock) {
                            // Water drip particles
                            (e.level() as? ServerLevel)?.sendParticles(
                                ParticleTypes.DRIPPING_WATER,
                                e.x, e.y + 1.8, e.z,
                                8, 0.3, 0.1, 0.3, 0.0
                            )
                        }
                    }

                    ElementalStatus.SHOCKED -> {
                        // If the entity is not on a ServerLevel, the continue skips only this
                        // status and moves to the next.
                        if (doShock) {
                            // Deliver a 1-HP magic pulse
                            val level = e.level() as? ServerLevel ?: continue
                            e.hurtServer(level, level.damageSources().magic(), 1.0f)
                            // Spark particles
                            level.sendParticles(
                                ParticleTypes.ELECTRIC_SPARK,
                                e.x, e.y + 1.0, e.z,
                                10, 0.3, 0.5, 0.3, 0.05
                            )
                        }
                    }
                }
            }

            toRemove.forEach { entityStatuses.remove(it) }
            if (entityStatuses.isEmpty()) deadEntities.add(uuid)
        }

        deadEntities.forEach { statuses.remove(it) }
    }

    // ── Internal state ────────────────────────────────────────────────────────

    private val statuses: MutableMap<UUID, MutableMap<ElementalStatus, StatusEntry>> =
        ConcurrentHashMap()

    /**
     * One shared counter sets the cadence, so the first effect lands 1 to 20 ticks after apply,
     * not a fixed delay.
     */
    private var tick = 0
}

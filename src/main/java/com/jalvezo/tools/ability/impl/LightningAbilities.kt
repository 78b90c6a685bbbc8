/*
 * Shared helpers for lightning-style abilities. They cover a bolt with optional area damage,
 * finding the ground under a point by a vertical clip, sound lookup by id string, and reading
 * string options from JSON.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.entity.EntitySpawnReason
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.Vec3

/** Summons a cosmetic or real lightning bolt at [pos] with optional AOE. */
internal fun strikeBolt(world: ServerLevel, owner: ServerPlayer, pos: Vec3, cosmetic: Boolean,
                        damage: Float, aoeRadius: Double, affects: AffectScope,
                        particle: ParticleOptions) {
    // If creation yields null, the particles and area damage below still happen.
    val bolt = EntityType.LIGHTNING_BOLT.create(world, EntitySpawnReason.TRIGGERED)
    if (bolt != null) {
        bolt.setPos(pos.x, pos.y, pos.z)
        // Visual-only when "cosmetic".
        bolt.setVisualOnly(cosmetic)
        world.addFreshEntity(bolt)
    }
    world.sendParticles(particle, pos.x, pos.y + 0.5, pos.z, 16, 0.4, 1.0, 0.4, 0.02)
    // Damage is applied only when both damage and radius are positive.
    if (damage > 0f && aoeRadius > 0.0) {
        // The owner is both the direct and indirect source of every hit.
        val src = world.damageSources().indirectMagic(owner, owner)
        // Targets are gathered around a point one block above the strike position.
        for (e in collectTargets(world, pos.add(0.0, 1.0, 0.0), aoeRadius, owner,
            affects)) {
            e.hurtServer(world, src, damage)
        }
    }
}

/** Returns the surface hit when clipping from 4 blocks above [pos] down to 8 blocks below it. */
internal fun groundAt(world: ServerLevel, owner: ServerPlayer, pos: Vec3): Vec3 {
    // Example: pos at y=64 clips from y=68 to y=56. If no block is hit, the miss result's location
    // is the lower end, y=56.
    val from = pos.add(0.0, 4.0, 0.0)
    val to = pos.subtract(0.0, 8.0, 0.0)
    val ctxClip = ClipContext(
        from, to,
        ClipContext.Block.COLLIDER,
        ClipContext.Fluid.NONE, owner,
    )
    return world.clip(ctxClip).location
}

/** Resolve an id-string sound (e.g., "entity.lightning_bolt.thunder") to its registered [SoundEvent], or null. */
internal fun lightningSound(id: String): SoundEvent? {
    // Empty or unparsable ids and ids missing from the registry all yield null.
    if (id.isEmpty()) return null
    val sid = Identifier.tryParse(id) ?: return null
    return BuiltInRegistries.SOUND_EVENT.get(sid)
        .orElse(null)?.let { HolderAccess.value(it) }
}

/**
 * A missing key, a null object, or a JSON object, array or null value gives the default. Number
 * and boolean primitives come back as their string form.
 */
internal fun JsonObject?.optSl(key: String, default: String): String =
    this?.get(key)?.let { if (it.isJsonPrimitive) it.asString else null } ?: default

/**
 * The extension takes the same parameters as this plain function, so without the distinct JVM name
 * the two would clash.
 */
@JvmName("optSlPlain")
internal fun optSl(o: JsonObject?, key: String, default: String): String = o.optSl(key, default)

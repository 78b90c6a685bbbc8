package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntitySpawnReason
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.projectile.arrow.AbstractArrow
import net.minecraft.world.entity.projectile.arrow.Arrow
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.Vec3

/**
 * Spawns waves of arrows from above a target point. The target is the context's
 * target position if one is set, otherwise the block hit along the player's look
 * direction (or the end of a `targetRange`‑block ray if nothing was hit).
 *
 * Config:
 * - targetRange    (default 40) length of the look raycast
 * - radius         (default 4)  arrows are spawned at random points within it
 * - count          (default 20) TOTAL arrows across all waves
 * - waves          (default 4)  number of volleys (each is `count/waves` arrows, rounded up)
 * - waveInterval   (default 3)  ticks between waves
 * - height         (default 12) starting Y offset above the target plane
 * - delay          (default 10) ticks before the first wave
 * - damage         (default 4)
 * - flaming        (default false)
 * - critical       (default false)
 * - markerParticle (default CLOUD)
 * - arrowSpeed     (default 1.5) downward velocity
 */
object ArrowRainAbility : Ability {

    private class Rain(
        val world: ServerLevel,
        val owner: ServerPlayer,
        val center: Vec3,
        val radius: Double,
        val delay: Int,
        val waves: Int,
        val waveInterval: Int,
        val perWave: Int,
        val height: Double,
        val speed: Double,
        val baseDamage: Double,
        val flaming: Boolean,
        val critical: Boolean,
        val markerParticle: ParticleOptions,
        val rainSound: SoundEvent?,
        val rainVolume: Float,
        val rainPitch: Float,
        var tick: Int = 0,
        var wavesFired: Int = 0
    )

    /**
     * Shared between execute (adds) and tick (steps and removes). Every access locks on the list
     * itself.
     */
    private val rains = ArrayList<Rain>()

    fun tick() {
        synchronized(rains) {
            val it = rains.iterator()
            // step returns false once a rain is finished or abandoned, and the rain is removed
            // here.
            while (it.hasNext()) if (!step(it.next())) it.remove()
        }
    }

    fun clear() = synchronized(rains) { rains.clear() }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // Use ctx.targetPos when it is set; otherwise raycast along the look direction.
        val rangeMax = optD(p, "targetRange", 40.0).coerceIn(4.0, 128.0)
        val eye = player.eyePosition
        val look = player.lookAngle.normalize()
        val end = eye.add(look.scale(rangeMax))
        // Without a target position, the clip hit is used. If nothing is hit, the clip result lies
        // at the ray end, rangeMax blocks out.
        val center = ctx.targetPos ?: world.clip(
            ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        ).location

        val castSoundId = optS(p, "castSound", "minecraft:entity.arrow.shoot")
        soundById(castSoundId)?.let {
            world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "castSoundVolume", 1.0f), optF(p, "castSoundPitch", 0.8f))
        }

        // perWave is rounded up, so more arrows than count can fire. For example, count 22 with 4
        // waves gives 6 per wave, which is 24 arrows.
        val total = optI(p, "count", 20).coerceIn(1, 200)
        val waves = optI(p, "waves", 4).coerceIn(1, 20)
        synchronized(rains) {
            rains.add(
                Rain(
                    world = world,
                    owner = player,
                    center = center,
                    radius = optD(p, "radius", 4.0).coerceIn(0.5, 24.0),
                    delay = optI(p, "delay", 10).coerceIn(0, 200),
                    waves = waves,
                    waveInterval = optI(p, "waveInterval", 3).coerceAtLeast(1),
                    perWave = (total + waves - 1) / waves,
                    height = optD(p, "height", 12.0).coerceIn(3.0, 48.0),
                    speed = optD(p, "arrowSpeed", 1.5).coerceIn(0.4, 4.0),
                    baseDamage = optD(p, "damage", 4.0),
                    flaming = optB(p, "flaming", false),
                    critical = optB(p, "critical", false),
                    markerParticle = optParticle(p, "markerParticle", ParticleTypes.CLOUD),
                    rainSound = soundById(optS(p, "rainSound", "minecraft:entity.arrow.shoot")),
                    rainVolume = optF(p, "rainSoundVolume", 0.8f),
                    rainPitch = optF(p, "rainSoundPitch", 1.1f)
                )
            )
        }
        return true
    }

    private fun step(r: Rain): Boolean {
        // If the owner is removed or changes level, the rain is dropped and its unfired waves are
        // lost.
        if (r.owner.isRemoved || r.owner.level() != r.world) return false
        r.tick++

        if (r.tick <= r.delay) {
            // marker particles on the ground
            val t = (r.tick.toDouble() / r.delay)
            // The ring shrinks from about 1.6×radius to 1.0×radius as the first wave nears. For
            // example, delay 10 at tick 5 gives t=0.5 and scale 1.3.
            val scale = 1.0 + 0.6 * (1.0 - t)
            val n = 16
            for (i in 0 until n) {
                // Sixteen points 22.5° apart, with the ring rotating 9° per tick.
                val a = Math.toRadians(360.0 / n * i + r.tick * 9.0)
                r.world.sendParticles(r.markerParticle,
                    r.center.x + Math.cos(a) * r.radius * scale,
                    r.center.y + 0.2,
                    r.center.z + Math.sin(a) * r.radius * scale,
                    1, 0.0, 0.05, 0.0, 0.0)
            }
            return true
        }

        // Volley fires every `waveInterval` ticks.
        val sinceDelay = r.tick - r.delay - 1
        // sinceDelay is 0 on the first tick after the delay, so the first wave fires at once. With
        // interval 3, waves fire at 0, 3, 6 and so on. waveInterval is at least 1, so the modulo
        // is defined.
        if (sinceDelay % r.waveInterval == 0 && r.wavesFired < r.waves) {
            r.wavesFired++
            for (i in 0 until r.perWave) {
                val ang = Math.random() * Math.PI * 2.0
                // Taking the sqrt spreads points evenly over the disc's area. A plain random
                // distance would cluster arrows near the center.
                val dist = Math.sqrt(Math.random()) * r.radius
                val x = r.center.x + Math.cos(ang) * dist
                val z = r.center.z + Math.sin(ang) * dist
                spawnArrow(r, x, r.center.y + r.height, z)
            }
            r.rainSound?.let {
                r.world.playSound(null, r.center.x, r.center.y + r.height, r.center.z, it,
                    SoundSource.PLAYERS, r.rainVolume, r.rainPitch + (Math.random().toFloat() - 0.5f) * 0.2f)
            }
        }
        // This is false on the tick the last wave fires, so the rain is removed right away.
        return r.wavesFired < r.waves  // stop after all waves fired
    }

    private fun spawnArrow(r: Rain, x: Double, y: Double, z: Double) {
        // If creation returns null, this arrow is skipped and the rest of the wave still spawns.
        val arrow = EntityType.ARROW.create(r.world, EntitySpawnReason.TRIGGERED) ?: return
        arrow.setOwner(r.owner)
        // A random 0–2 block height offset staggers when the arrows land.
        arrow.setPos(x, y + Math.random() * 2.0, z)
        // slight jitter on horizontal velocity so the rain isn't a perfect column
        val jitter = 0.15
        arrow.setDeltaMovement(
            (Math.random() - 0.5) * jitter,
            -r.speed * (0.85 + Math.random() * 0.3),
            (Math.random() - 0.5) * jitter
        )
        // Rain arrows can never be picked up.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED
        arrow.baseDamage = r.baseDamage
        if (r.critical) arrow.isCritArrow = true
        if (r.flaming) arrow.remainingFireTicks = 100
        r.world.addFreshEntity(arrow)
    }

    /**
     * An empty, unparseable or unregistered id yields null, which callers treat as no sound.
     */
    private fun soundById(id: String): SoundEvent? {
        if (id.isEmpty()) return null
        val rl = Identifier.tryParse(id) ?: return null
        return BuiltInRegistries.SOUND_EVENT.get(rl).orElse(null)?.let { HolderAccess.value(it) }
    }

    /**
     * A missing key, a JSON null or an object/array value all fall back to the default.
     */
    private fun optS(obj: JsonObject?, name: String, default: String): String =
        obj?.get(name)?.let { if (it.isJsonPrimitive) it.asString else null } ?: default
}

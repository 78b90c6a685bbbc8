package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.ParticleSpec
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.particles.PowerParticleOption
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Slash wave: launches one or more crescent-shaped particle blades that travel
 * forward from just below the player's eyes, damaging living entities they touch.
 *
 * The blade is modelled as a planar arc: every particle on it is laid out from
 * two basis vectors (the arc axis it spans and the travel axis it trails
 * along). The outer tips sit slightly behind the centre
 * (width × (1 − cos(θ)) × 0.4), and the "roll" parameter (degrees) tilts the
 * arc axis around the travel direction. The "range", "arc", "points", "width"
 * and "roll" parameters all shape the wave.
 */
object SlashWaveAbility : Ability {

    /** A particle burst spawned at every crescent point. */
    private data class Burst(
        val particle: ParticleOptions,
        val amount: Int,
        val hSpread: Double,
        val vSpread: Double,
        val speed: Double,
    )

    private class Wave(
        val world: ServerLevel,
        val owner: ServerPlayer,
        var pos: Vec3,
        val dir: Vec3,
        val axis: Vec3,             // plane the arc spans (perpendicular to dir)
        val speed: Double,
        val range: Double,
        val width: Double,
        val arc: Double,            // degrees
        val points: Int,
        val damage: Float,
        val knockback: Double,
        val hitRadius: Double,
        val pierce: Double,         // armor-bypassing fraction (0 normal, 1 true)
        val piercing: Boolean,
        val throughBlocks: Boolean,
        val affects: AffectScope,
        val particles: List<Burst>,
        val hitSound: SoundEvent?,  // sound when a slash connects
        val hitVolume: Float,
        val hitPitch: Float,
        var travelled: Double = 0.0,
        val alreadyHit: MutableSet<UUID> = HashSet(),
    )

    private val waves = mutableListOf<Wave>()

    private val DEFAULT_PARTICLES = listOf(
        Burst(ParticleTypes.WITCH, 2, 0.05, 0.05, 0.0),
        Burst(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1f), 1, 0.02, 0.02, 0.01),
        Burst(ParticleTypes.ELECTRIC_SPARK, 1, 0.05, 0.05, 0.0),
    )

    // ── per-tick simulation ──────────────────────────────────────────────────

    fun tick() {
        /**
         * The list is shared by all players and guarded by the same lock as execute and clear. A
         * wave is removed once step returns false.
         */
        synchronized(waves) {
            waves.removeAll { !step(it) }
        }
    }

    fun clear() {
        synchronized(waves) { waves.clear() }
    }

    private fun step(w: Wave): Boolean {
        // The world is fixed at launch. If the owner is removed or changes level, the wave is
        // dropped.
        if (w.owner.isRemoved || w.owner.level() !== w.world) return false

        // sub-step so fast waves don't tunnel through thin walls
        var left = w.speed
        while (left > 0) {
            // Each sub-step moves at most 0.6 blocks. For example, a speed of 4.0 becomes six
            // steps of 0.6 and one of 0.4, and each step gets its own block and entity checks.
            val step = min(0.6, left)
            left -= step
            val next = w.pos.add(w.dir.scale(step))

            if (!w.throughBlocks) {
                val hit = w.world.clip(ClipContext(w.pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, w.owner))
                // A clip that hits nothing reports next as its location. Only an impact strictly
                // closer than next, with a 1e-4 tolerance, counts as a wall hit. The blade is then
                // drawn at the impact point and the wave ends.
                if (hit.location.distanceToSqr(w.pos) < next.distanceToSqr(w.pos) - 1e-4) {
                    drawCrescent(w, hit.location)
                    return false
                }
            }

            w.pos = next
            w.travelled += step
            drawCrescent(w, w.pos)

            // Entities are checked before the range test, so the final step can still hit before
            // the wave expires.
            if (!hitEntities(w)) return false
            if (w.travelled >= w.range) return false
        }
        return true
    }

    /** Stamps the sweeping crescent blade centred on [center]. */
    private fun drawCrescent(w: Wave, center: Vec3) {
        // The range 0..points is inclusive, so both tips are drawn. Points is clamped to at least
        // 4, so the division never sees zero. With arc 150 and points 16, angles run from -75° to
        // +75° in 9.375° steps.
        for (i in 0..w.points) {
            val theta = Math.toRadians(-w.arc / 2.0 + (i.toDouble() / w.points) * w.arc)
            val pos = crescentPoint(w, center, theta)
            for (b in w.particles) {
                w.world.sendParticles(
                    b.particle, pos.x, pos.y, pos.z,
                    b.amount, b.hSpread, b.vSpread, b.hSpread, b.speed,
                )
            }
        }
    }

    /** Damages every living entity the blade crosses. Returns false when it stops. */
    private fun hitEntities(w: Wave): Boolean {
        val reach = w.width + w.hitRadius
        // The box is a coarse prefilter around the wave. touchesCrescent does the per-point
        // distance test.
        val box = AABB.ofSize(w.pos, reach * 2, reach * 2, reach * 2)
        val hits = w.world.getEntitiesOfClass(LivingEntity::class.java, box) { e ->
            e !== w.owner && e.isAlive && e.uuid !in w.alreadyHit &&
                w.affects.matches(w.owner, e) && touchesCrescent(w, e)
        }
        for (e in hits) {
            dealDamage(w.world, w.owner, e, w.damage, w.pierce)
            // Recording the UUID stops later sub-steps and ticks from hitting the same entity
            // again. Each wave has its own set, so waves in a fan can each hit the same target.
            w.alreadyHit.add(e.uuid)
            if (w.knockback > 0) {
                // Push is horizontal along travel, with a fixed upward 0.25. hurtMarked flags the
                // velocity change for syncing to clients.
                e.push(w.dir.x * w.knockback, 0.25, w.dir.z * w.knockback)
                e.hurtMarked = true
            }
            w.world.sendParticles(ParticleTypes.CRIT, e.x, e.y + e.bbHeight / 2, e.z, 10, 0.3, 0.3, 0.3, 0.2)
            w.hitSound?.let { sound ->
                w.world.playSound(null, e.x, e.y, e.z, sound, SoundSource.PLAYERS, w.hitVolume, w.hitPitch)
            }
        }
        // A non-piercing wave still damages every entity it touches in that sub-step, then stops.
        return w.piercing || hits.isEmpty()
    }

    /** True if any crescent point passes within [Wave.hitRadius] of the entity's centre. */
    private fun touchesCrescent(w: Wave, e: LivingEntity): Boolean {
        val centre = Vec3(e.x, e.y + e.bbHeight / 2, e.z)
        val r2 = w.hitRadius * w.hitRadius
        for (i in 0..w.points) {
            val theta = Math.toRadians(-w.arc / 2.0 + (i.toDouble() / w.points) * w.arc)
            if (crescentPoint(w, w.pos, theta).distanceToSqr(centre) <= r2) return true
        }
        return false
    }

    /**
     * One point on the crescent at arc angle [theta], centred on [center]. The
     * point is offset along the wave's axis by width × sin(θ) and along its
     * travel direction by width × (cos(θ) − 1) × 0.4, so the outer tips sit
     * slightly behind the centre.
     */
    private fun crescentPoint(w: Wave, center: Vec3, theta: Double): Vec3 {
        // With width 2.5 at θ = 75°, depth is 2.5 × (0.259 − 1) × 0.4 ≈ −0.74 and lateral is about
        // 2.41. At θ = 0 both the depth and the tilt of the blade are zero.
        val depth = w.width * (cos(theta) - 1.0) * 0.4   // outer tips swept back
        val lateral = w.width * sin(theta)                    // arc opening
        return Vec3(
            center.x + w.axis.x * lateral + w.dir.x * depth,
            center.y + w.axis.y * lateral + w.dir.y * depth,
            center.z + w.axis.z * lateral + w.dir.z * depth,
        )
    }

    /**
     * Builds the blade's arc axis. With roll = 0 it's horizontal (perpendicular
     * to the travel direction); [rollRad] then rotates it around the travel
     * direction. Rolling by 90° stands it up.
     */
    private fun crescentAxis(dir: Vec3, rollRad: Double): Vec3 {
        // reference up vector; falls back to +X when travel is (near) straight up/down
        val worldUp = if (abs(dir.y) > 0.98) Vec3(1.0, 0.0, 0.0) else Vec3(0.0, 1.0, 0.0)
        // width axis: spans the arc, to the right of travel in plane (roll 0)
        val width = dir.cross(worldUp).normalize()
        // depth axis: perpendicular to travel within the plane, roughly +up
        val depth = width.cross(dir).normalize()
        // Roll 0 gives the horizontal width axis, and roll 90° gives the depth axis.
        return width.scale(cos(rollRad)).add(depth.scale(sin(rollRad))).normalize()
    }

    private fun rotateYaw(v: Vec3, angle: Double): Vec3 {
        val c = cos(angle)
        val s = sin(angle)
        // Rotates about the Y axis only and keeps the vertical component, so the fan stays in one
        // pitch.
        return Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c).normalize()
    }

    /** Deals [damage], routing [pierce] (0..1) of it through armor as magic. */
    private fun dealDamage(world: ServerLevel, owner: ServerPlayer, target: LivingEntity, damage: Float, pierce: Double) {
        // Zero or negative damage skips only the hurt calls. Knockback, crit particles and the hit
        // sound still happen.
        if (damage <= 0f) return
        val normalSrc = world.damageSources().playerAttack(owner)
        val magicSrc = world.damageSources().indirectMagic(owner, owner)
        when {
            pierce >= 1.0 -> target.hurtServer(world, magicSrc, damage)
            pierce <= 0.0 -> target.hurtServer(world, normalSrc, damage)
            else -> {
                // With damage 6 and pierce 0.25, bypass is 1.5, so 4.5 goes through armor and 1.5
                // is dealt as magic.
                val bypass = (damage * pierce).toFloat()
                target.hurtServer(world, normalSrc, damage - bypass)
                // The first hurt starts invulnerability frames. Resetting them lets the magic part
                // land too.
                target.invulnerableTime = 0
                target.hurtServer(world, magicSrc, bypass)
            }
        }
    }

    // ── execute ──────────────────────────────────────────────────────────────

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        val waveCount = optI(p, "waves", 1).coerceIn(1, 9)
        val spread = optD(p, "spreadAngle", 15.0)
        val rollRad = Math.toRadians(optD(p, "roll", 0.0))
        val speed = optD(p, "speed", 1.2).coerceIn(0.2, 4.0)
        val range = optD(p, "range", 24.0).coerceIn(2.0, 96.0)
        val width = optD(p, "width", 2.5)
        val arc = optD(p, "arc", 150.0)
        val points = optI(p, "points", 16).coerceIn(4, 48)
        val damage = optF(p, "damage", 6f)
        val knockback = optD(p, "knockback", 0.4)
        val hitRadius = optD(p, "hitRadius", 1.2)
        val pierce = pierceFraction(p, "ignoreArmor", 0.0)
        val piercing = optB(p, "piercing", true)
        val throughBlocks = optB(p, "throughBlocks", false)
        val affects = scope(p, "affects", AffectScope.ALL)
        val burstSpecs = parseBursts(p, "waveParticles", DEFAULT_PARTICLES)
        val hitSound = soundById(optS(p, "hitSound", "minecraft:entity.player.attack.crit"))
        val hitVolume = optF(p, "hitSoundVolume", 1.0f)
        val hitPitch = optF(p, "hitSoundPitch", 0.9f)

        val baseDir = player.lookAngle.normalize()
        // Waves start 0.3 blocks below eye height, all from the same point.
        val origin = player.eyePosition.subtract(0.0, 0.3, 0.0)
        val launch = soundById(optS(p, "launchSound", "minecraft:entity.player.attack.sweep"))
        launch?.let {
            world.playSound(
                null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "launchSoundVolume", 1.0f), optF(p, "launchSoundPitch", 0.7f),
            )
        }

        synchronized(waves) {
            for (i in 0 until waveCount) {
                // Waves fan symmetrically around the look direction. With 3 waves and spread 15,
                // offsets are -15°, 0° and +15°. With 2 waves they are ±7.5°.
                val offset = if (waveCount == 1) 0.0 else (i - (waveCount - 1) / 2.0) * Math.toRadians(spread)
                val d = rotateYaw(baseDir, offset)
                waves += Wave(
                    world = world, owner = player, pos = origin, dir = d,
                    axis = crescentAxis(d, rollRad), speed = speed, range = range,
                    width = width, arc = arc, points = points, damage = damage,
                    knockback = knockback, hitRadius = hitRadius, pierce = pierce,
                    piercing = piercing, throughBlocks = throughBlocks, affects = affects,
                    particles = burstSpecs, hitSound = hitSound, hitVolume = hitVolume,
                    hitPitch = hitPitch,
                )
            }
        }
        return true
    }

    /** Reads an armor-bypass fraction: true/false, a 0..1 fraction, or a percentage above 1. */
    private fun pierceFraction(p: JsonObject?, key: String, default: Double): Double {
        // A missing key, or a value that is not a primitive, yields the default.
        val prim = p?.get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return default
        return when {
            prim.isBoolean -> if (prim.asBoolean) 1.0 else 0.0
            // Numbers above 1 are read as percentages: 50 becomes 0.5 and 1.5 becomes 0.015. A
            // value of exactly 1 means full bypass.
            prim.isNumber -> prim.asDouble.let { if (it > 1.0) it / 100.0 else it }.coerceIn(0.0, 1.0)
            else -> default
        }
    }

    private fun parseBursts(p: JsonObject, key: String, default: List<Burst>): List<Burst> {
        val arr = p.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return default
        val out = arr.mapNotNull { el ->
            when {
                el.isJsonPrimitive -> Burst(ParticleSpec.parse(el.asString), 1, 0.05, 0.05, 0.0)
                el.isJsonObject -> {
                    val o = el.asJsonObject
                    Burst(
                        particle = ParticleSpec.parse(o.get("particle")?.takeIf { it.isJsonPrimitive }?.asString),
                        amount = optI(o, "amount", 1),
                        hSpread = optD(o, "hSpread", 0.05),
                        vSpread = optD(o, "vSpread", 0.05),
                        speed = optD(o, "speed", 0.0),
                    )
                }
                else -> null
            }
        }
        // An empty array, or one whose entries are all unusable, falls back to the defaults. An
        // empty list cannot turn particles off.
        return out.ifEmpty { default }
    }

    private fun soundById(id: String): SoundEvent? {
        // An empty id, an unparseable id or an unregistered id means no sound is played.
        if (id.isEmpty()) return null
        val sid = Identifier.tryParse(id) ?: return null
        return BuiltInRegistries.SOUND_EVENT.get(sid).orElse(null)?.let { HolderAccess.value(it) }
    }

    private fun optS(obj: JsonObject?, key: String, fallback: String): String =
        (obj?.get(key)?.takeIf { it.isJsonPrimitive }?.asString) ?: fallback
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.ability.scope
import com.jalvezo.tools.util.HolderAccess
import com.jalvezo.tools.util.TextParser
import com.google.gson.JsonObject
import net.minecraft.core.particles.ColorParticleOption
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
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
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * BEAM — a sustained line of particles from the caster along their view, lasting multiple
 * ticks, damaging anything it crosses (like the Guardian beam).
 *
 *   startMessage          message sent to players within startMessageRadius when used ('' off)
 *   windup                ticks of visible charge-up before the beam fires (default 20)
 *   duration              how many ticks the beam stays active (default 50 = 2.5s)
 *   damage                damage per tick to each target on the beam (default 3)
 *   width                 max distance from the beam line to a target's center (default 0.9)
 *   range                 max length in blocks (default 35)
 *   affects               affect scope — ALLIES / ENEMIES / ALL (default ALL)
 *   ignoreArmor           share of damage dealt as armor-ignoring magic: true/false, 0..1 or percent (default 1)
 *   followLook            true = beam rotates with the caster (default); false = locked direction
 *   throughBlocks         true = ignore walls (default false — stops at blocks)
 *   coreParticle/Density  the bright inner line (default END_ROD, density 10)
 *   outerParticle/Density the wider escaping energy (default ELECTRIC_SPARK, density 5)
 *   chargeParticle/chargeCoreParticle   particles drawn during the windup
 *   fireSound/volume/pitch sound when the beam fires (default entity.guardian.attack)
 *   humSound/volume/pitch/humInterval  looping tone while the beam is active (humInterval default 8)
 *   endSound/volume/pitch a breaking shatter when the beam ends (default block.glass.break)
 */
object BeamAbility : Ability {

    private class Beam(
        val world: ServerLevel, val owner: ServerPlayer,
        val windup: Int, val duration: Int,
        val damage: Float, val width: Double, val range: Double, val affects: AffectScope,
        val pierce: Double, val followLook: Boolean, val throughBlocks: Boolean,
        val coreParticle: ParticleOptions, val coreDensity: Double,
        val outerParticle: ParticleOptions, val outerDensity: Double,
        val chargeParticle: ParticleOptions, val chargeCoreParticle: ParticleOptions,
        val fireSound: SoundEvent?, val fireVolume: Float, val firePitch: Float,
        val humSound: SoundEvent?, val humVolume: Float, val humPitch: Float, val humInterval: Int,
        val endSound: SoundEvent?, val endVolume: Float, val endPitch: Float,
        var lockedDir: Vec3? = null, var tick: Int = 0
    )

    private val active = ArrayList<Beam>()

    fun tick() {
        /**
         * execute and tick both touch this list, so every access locks on it.
         */
        synchronized(active) {
            val it = active.iterator()
            // Removing through the iterator keeps the iteration valid while finished beams are
            // dropped.
            while (it.hasNext()) if (!step(it.next())) it.remove()
        }
    }

    fun clear() { synchronized(active) { active.clear() } }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        // Start message.
        val msg = optS(p, "startMessage", "")
        if (msg.isNotEmpty()) {
            val msgComp = TextParser.parse(msg)
            val radius = optD(p, "startMessageRadius", 48.0)
            world.players().forEach { sp ->
                if (sp.position().distanceTo(player.position()) <= radius)
                    sp.sendSystemMessage(msgComp)
            }
        }
        // Charge-up sound (during the windup).
        soundById(optS(p, "chargeSound", "minecraft:entity.elder_guardian.curse"))?.let {
            world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "chargeSoundVolume", 1.5f), optF(p, "chargeSoundPitch", 1.0f))
        }
        // windup is clamped to 0..200 ticks, and duration to at least one tick.
        val windup = optI(p, "windup", 20).coerceIn(0, 200)
        val duration = optI(p, "duration", 50).coerceIn(1, 1200)
        synchronized(active) { active.add(Beam(
            world, player, windup, duration,
            optF(p, "damage", 3.0f), optD(p, "width", 0.9), optD(p, "range", 35.0).coerceIn(2.0, 128.0),
            scope(p, "affects", AffectScope.ALL), pierceFraction(p, "ignoreArmor", 1.0), optB(p, "followLook", true),
            optB(p, "throughBlocks", false),
            optParticle(p, "coreParticle", ParticleTypes.END_ROD), optD(p, "coreDensity", 10.0).coerceIn(1.0, 20.0),
            optParticle(p, "outerParticle", ParticleTypes.ELECTRIC_SPARK), optD(p, "outerDensity", 5.0).coerceIn(0.0, 20.0),
            optParticle(p, "chargeParticle", ParticleTypes.ELECTRIC_SPARK),
            optParticle(p, "chargeCoreParticle", ParticleTypes.END_ROD),
            soundById(optS(p, "fireSound", "minecraft:entity.guardian.attack")), optF(p, "fireSoundVolume", 1.8f), optF(p, "fireSoundPitch", 0.6f),
            soundById(optS(p, "humSound", "minecraft:entity.guardian.attack")), optF(p, "humSoundVolume", 0.6f), optF(p, "humSoundPitch", 1.3f),
            optI(p, "humInterval", 8).coerceAtLeast(1),
            soundById(optS(p, "endSound", "minecraft:block.glass.break")), optF(p, "endSoundVolume", 1.0f), optF(p, "endSoundPitch", 0.8f)
        )) }
        return true
    }

    /** @return true if the beam is still active after this tick. */
    private fun step(b: Beam): Boolean {
        val o = b.owner
        // Ending here removes the beam without the end particles or end sound.
        if (o.isRemoved || !o.isAlive || o.level() != b.world) return false
        b.tick++

        val origin = o.eyePosition.subtract(0.0, 0.2, 0.0)
        val w = b.world

        // ---- Charge-up windup: particles converge toward the caster, no beam yet ----
        if (b.tick <= b.windup) {
            // Only reached when windup is at least 1, because tick starts at 1, so this never
            // divides by zero. prog climbs from 1/windup to exactly 1.
            val prog = b.tick.toDouble() / b.windup
            val radius = 2.5 * (1.0 - prog)                    // shrinking inward
            for (i in 0 until 6) {
                val a = Math.toRadians(i * 60.0 + b.tick * 15.0)
                w.sendParticles(b.chargeParticle,
                    origin.x + cos(a) * radius, origin.y + sin(a) * radius * 0.4, origin.z + sin(a) * radius,
                    1, 0.0, 0.0, 0.0, 0.0)
            }
            // A small, growing inner core of charge particles.
            w.sendParticles(b.chargeCoreParticle, origin.x, origin.y, origin.z,
                2 + (prog * 4).toInt(), 0.08, 0.08, 0.08, 0.0)
            // Fire sound + lock the direction the instant the windup ends.
            if (b.tick == b.windup) {
                // The locked direction is taken on the last windup tick, so the beam fires where
                // the caster was looking when the charge finished.
                if (!b.followLook) b.lockedDir = o.lookAngle.normalize()
                b.fireSound?.let { w.playSound(null, o.x, o.y, o.z, it, SoundSource.PLAYERS, b.fireVolume, b.firePitch) }
            }
            return true
        }

        // ---- Beam active: fire sound at the start (in case windup was 0) ----
        if (b.tick == 1 && b.windup == 0) { b.fireSound?.let { w.playSound(null, o.x, o.y, o.z, it, SoundSource.PLAYERS, b.fireVolume, b.firePitch) } }

        // With followLook off and windup 0, the windup branch never runs, so the direction is
        // locked here on the first active tick.
        val dir = if (b.followLook) o.lookAngle.normalize() else (b.lockedDir ?: o.lookAngle.normalize().also { b.lockedDir = it })

        var end = origin.add(dir.scale(b.range))
        if (!b.throughBlocks) {
            // Fluids are ignored, so the beam only stops at the first block collision shape and
            // passes through water.
            val hit = w.clip(ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, o))
            end = hit.location
        }
        val len = origin.distanceTo(end)

        // 1) Outer wider energy stripes (softer particle, lower density).
        var t = 0.0
        // A step count of n draws n+1 points, including both ends. With length 35 and density 5
        // that is 176 points. The cap thins the spacing on long, dense beams.
        val outerSteps = ceil(len * b.outerDensity).toInt().coerceIn(1, 256)
        while (t <= outerSteps) {
            val f = t / outerSteps
            w.sendParticles(b.outerParticle,
                origin.x + dir.x * len * f, origin.y + dir.y * len * f, origin.z + dir.z * len * f,
                2, 0.1, 0.1, 0.1, 0.0)
            t++
        }
        // 2) Bright dense core line.
        t = 0.0
        // With length 35 and density 10 that is 350 steps. At a range of 128 and density 20 the
        // count would be 2560, so it is capped at 512.
        val coreSteps = ceil(len * b.coreDensity).toInt().coerceIn(1, 512)
        while (t <= coreSteps) {
            val f = t / coreSteps
            w.sendParticles(b.coreParticle,
                origin.x + dir.x * len * f, origin.y + dir.y * len * f, origin.z + dir.z * len * f,
                1, 0.0, 0.0, 0.0, 0.0)
            t++
        }
        // A bright flash at the origin so the firing point is clear.
        w.sendParticles(FLASH_WHITE, origin.x, origin.y, origin.z, 1, 0.0, 0.0, 0.0, 0.0)
        // End burst where the beam terminates (impact on a block or max range).
        w.sendParticles(b.outerParticle, end.x, end.y, end.z, 6, 0.25, 0.25, 0.25, 0.1)
        w.sendParticles(b.coreParticle, end.x, end.y, end.z, 2, 0.15, 0.15, 0.15, 0.05)

        // ---- Damage detection ----
        val broad = AABB(
            minOf(origin.x, end.x) - b.width, minOf(origin.y, end.y) - 1.5, minOf(origin.z, end.z) - b.width,
            maxOf(origin.x, end.x) + b.width, maxOf(origin.y, end.y) + 1.5, maxOf(origin.z, end.z) + b.width
        )
        w.getEntitiesOfClass(LivingEntity::class.java, broad) { it !== o && it.isAlive && b.affects.matches(o, it) }
            .forEach { victim ->
                val vc = Vec3(victim.x, victim.y + victim.bbHeight / 2.0, victim.z)
                // Uses the victim's mid-height, not its feet, as the point tested against the
                // width.
                if (isOnBeam(vc, origin, dir, len, b.width)) {
                    dealDamage(w, o, victim, b.damage, b.pierce)
                    w.sendParticles(ParticleTypes.DAMAGE_INDICATOR, victim.x, victim.y + 1.0, victim.z,
                        4, 0.2, 0.2, 0.2, 0.05)
                }
            }

        // Looping hum while the beam is active.
        if (b.humSound != null && b.tick % b.humInterval == 0)
            w.playSound(null, o.x, o.y, o.z, b.humSound, SoundSource.PLAYERS, b.humVolume, b.humPitch)

        // Active for exactly `duration` ticks after the windup.
        if (b.tick >= b.windup + b.duration) {
            w.sendParticles(b.outerParticle, origin.x, origin.y, origin.z, 20, 0.4, 0.4, 0.4, 0.15)
            b.endSound?.let { w.playSound(null, o.x, o.y, o.z, it, SoundSource.PLAYERS, b.endVolume, b.endPitch) }
            return false
        }
        return true
    }

    // ---- geometry: true if `point` lies within `width` of the finite segment origin..origin+dir*len ----
    private fun isOnBeam(point: Vec3, origin: Vec3, dir: Vec3, len: Double, width: Double): Boolean {
        val v = point.subtract(origin)
        val proj = v.dot(dir)
        // dir is a unit vector, so proj is the distance along the beam. Points past either end are
        // excluded, so the ends are flat rather than rounded.
        if (proj < 0 || proj > len) return false
        return origin.add(dir.scale(proj)).distanceToSqr(point) <= width * width
    }

    private fun dealDamage(w: ServerLevel, owner: ServerPlayer, target: LivingEntity, damage: Float, pierce: Double) {
        // Zero or negative damage skips both hurt calls entirely.
        if (damage <= 0f) return
        val normal = w.damageSources().playerAttack(owner)
        val magic = w.damageSources().indirectMagic(owner, owner)       // true-damage / armor-ignoring
        if (pierce >= 1.0) target.hurtServer(w, magic, damage)
        else if (pierce <= 0.0) target.hurtServer(w, normal, damage)
        else {
            // Splits one hit into an armor-ignoring share and a normal share. For damage 3 and
            // pierce 0.4, magic deals 1.2 and normal deals 1.8.
            val t = (damage * pierce).toFloat()
            target.hurtServer(w, normal, damage - t)
            // Resets the invulnerability window opened by the first hit, so the magic part lands
            // on the same tick instead of being swallowed.
            target.invulnerableTime = 0
            target.hurtServer(w, magic, t)
        }
    }

    private fun pierceFraction(p: JsonObject?, key: String, d: Double): Double {
        // A missing key, a JSON null, an object or an array all fall back to the default.
        val e = p?.get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return d
        return when {
            e.isBoolean -> if (e.asBoolean) 1.0 else 0.0
            // Numbers above 1 are read as percent, so 40 becomes 0.4 and 150 clamps to 1.0. A
            // plain 1 means the full amount, not 1%.
            e.isNumber -> e.asDouble.let { if (it > 1.0) it / 100.0 else it }.coerceIn(0.0, 1.0)
            else -> d
        }
    }

    private val FLASH_WHITE: ColorParticleOption =
        ColorParticleOption.create(ParticleTypes.FLASH, 1f, 1f, 1f)

    /**
     * An empty id disables the sound. An id that cannot be parsed or is not registered also yields
     * null, so that sound is silently skipped.
     */
    private fun soundById(id: String): SoundEvent? =
        if (id.isEmpty()) null else Identifier.tryParse(id)
            ?.let { BuiltInRegistries.SOUND_EVENT.get(it).orElse(null)?.let { holder -> HolderAccess.value(holder) } }

    /**
     * A numeric or boolean value is returned as its string form.
     */
    private fun optS(json: JsonObject?, key: String, default: String): String =
        json?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: default
}

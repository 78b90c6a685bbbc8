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
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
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

/**
 * sonic_boom — charges for a few ticks, then fires a line along where the player is looking,
 * hitting every living entity the line sweeps with damage and knockback.
 *
 * The windup is a queued job, so overlapping booms charge independently. The beam starts at the
 * player's current eye position when it fires.
 *
 *  - chargeSound (default `entity.warden.sonic_charge`), with chargeSoundVolume/Pitch
 *    (defaults 2 / 1) — sound played when the charge starts
 *  - windup         (default 10)        — ticks of charging before it fires (0..100)
 *  - damage         (default 12)        — damage per entity hit
 *  - width          (default 1.2)       — half-width (blocks) of the beam
 *  - range          (default 24)        — max beam travel (blocks, 2..96)
 *  - knockback      (default 1.5)       — push along the beam
 *  - ignoreArmor    (default 1.0)       — fraction of the damage that bypasses armour (1 = all, 0 = none)
 *  - throughBlocks  (default true)      — pierce through blocks (else stop at first wall)
 *  - affects        (default "all")     — which entities are hit
 *  - boomParticle   (default `sonic_boom`) — the beam's particle
 *  - particleSpacing (default 1.0)      — blocks between beam particles (0.25..4)
 *  - chargeParticle (default `sculk_charge_pop`) — particle shown while it charges up
 *  - fireSound      (default entity.warden.sonic_boom), fireSoundVolume (default 2), fireSoundPitch (default 1)
 */
object SonicBoomAbility : Ability {

    /** A queued boom charging up / firing. */
    private class Charge(
        val world: ServerLevel,
        val owner: ServerPlayer,
        val windup: Int,
        val damage: Float,
        val width: Double,
        val range: Double,
        val knockback: Double,
        val pierce: Double,
        val throughBlocks: Boolean,
        val affects: AffectScope,
        val boomParticle: ParticleOptions,
        val particleSpacing: Double,
        val chargeParticle: ParticleOptions,
        val fireSound: SoundEvent?,
        val fireVolume: Float,
        val firePitch: Float,
        var tick: Int = 0,
    )

    /**
     * One list holds every pending boom from every player. Each read and write locks on the list
     * itself.
     */
    private val charges: MutableList<Charge> = ArrayList()

    /** Advance every queued boom by one tick. */
    fun tick() {
        /**
         * A charge whose step returns false is removed here, so a boom leaves the list on the same
         * tick it fires.
         */
        synchronized(charges) {
            val it = charges.iterator()
            while (it.hasNext()) if (!step(it.next())) it.remove()
        }
    }

    /**
     * Drops every queued charge without firing it.
     */
    fun clear() {
        synchronized(charges) { charges.clear() }
    }

    /**
     * This returns true as soon as the charge is queued. The hit happens on a later tick, so
     * success says nothing about what the beam struck.
     */
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // Charge sound with its own volume/pitch knobs.
        soundById(optS(p, "chargeSound", "minecraft:entity.warden.sonic_charge"))?.let {
            world.playSound(
                null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "chargeSoundVolume", 2f), optF(p, "chargeSoundPitch", 1f),
            )
        }

        synchronized(charges) {
            // Only windup (0..100), range (2..96) and particleSpacing (0.25..4) are clamped.
            // Damage, width and knockback are used exactly as given.
            charges += Charge(
                world = world,
                owner = player,
                windup = optI(p, "windup", 10).coerceIn(0, 100),
                damage = optF(p, "damage", 12f),
                width = optD(p, "width", 1.2),
                range = optD(p, "range", 24.0).coerceIn(2.0, 96.0),
                knockback = optD(p, "knockback", 1.5),
                pierce = pierceFraction(p, "ignoreArmor", 1.0),
                throughBlocks = optB(p, "throughBlocks", true),
                affects = scope(p, "affects", AffectScope.ALL),
                boomParticle = optParticle(p, "boomParticle", ParticleTypes.SONIC_BOOM),
                particleSpacing = optD(p, "particleSpacing", 1.0).coerceIn(0.25, 4.0),
                chargeParticle = optParticle(p, "chargeParticle", ParticleTypes.SCULK_CHARGE_POP),
                fireSound = soundById(optS(p, "fireSound", "minecraft:entity.warden.sonic_boom")),
                fireVolume = optF(p, "fireSoundVolume", 2f),
                firePitch = optF(p, "fireSoundPitch", 1f),
            )
        }
        return true
    }

    /** Charge, then fire the boom down the owner's line of sight. Returns false when it ends. */
    private fun step(c: Charge): Boolean {
        val player = c.owner
        // If the owner is gone, dead or in another level, the charge is dropped without firing.
        if (player.isRemoved || !player.isAlive || player.level() !== c.world) return false

        // The counter rises before the comparison. With windup 10, particles show on steps 1..9
        // and the boom fires on step 10. A windup of 0 or 1 fires on the first step.
        c.tick++
        val origin = player.eyePosition.subtract(0.0, 0.3, 0.0)

        if (c.tick < c.windup) {
            // Gathering shockwave: a small charging burst up around the player.
            val t = c.tick.toDouble() / c.windup
            // Here tick < windup, so windup is at least 2 and the division is safe. The burst
            // climbs from about y+0.5 towards y+1.7.
            c.world.sendParticles(c.chargeParticle, player.x, player.y + 0.5 + t * 1.2, player.z, 3, 0.3, 0.2, 0.3, 0.02)
            return true
        }

        // Fire along where the player is looking.
        val dir = player.lookAngle.normalize()
        // The direction is normalised, so range and particle spacing are measured in blocks.
        val landing = origin.add(dir.scale(c.range))
        val end = if (c.throughBlocks) landing else {
            // The beam stops at the first block with a collision shape. Fluids do not stop it.
            val ctx = ClipContext(origin, landing, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
            c.world.clip(ctx).location
        }
        // len is never more than range. It bounds both the particles and the hit test.
        val len = origin.distanceTo(end)

        c.fireSound?.let { c.world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS, c.fireVolume, c.firePitch) }
        var d = 0.0
        // Particles start at d = 0. With range 24 and spacing 1, the beam has 25 particles.
        while (d <= len) {
            c.world.sendParticles(
                c.boomParticle,
                origin.x + dir.x * d, origin.y + dir.y * d, origin.z + dir.z * d,
                1, 0.0, 0.0, 0.0, 0.0,
            )
            d += c.particleSpacing
        }

        // Hit everything the boom sweeps through. AABB-cull, then precise segment test.
        val candidateBox = AABB(
            minOf(origin.x, end.x) - c.width, minOf(origin.y, end.y) - 1.5, minOf(origin.z, end.z) - c.width,
            maxOf(origin.x, end.x) + c.width, maxOf(origin.y, end.y) + 1.5, maxOf(origin.z, end.z) + c.width,
        )
        // The box is padded by width sideways and by 1.5 vertically, and only narrows the search.
        // The real test uses each entity's vertical midpoint. The owner and dead entities are
        // never hit.
        val hit = c.world.getEntitiesOfClass(LivingEntity::class.java, candidateBox) { e ->
            e !== player && e.isAlive && c.affects.matches(player, e) &&
                isOnRay(Vec3(e.x, e.y + e.bbHeight / 2.0, e.z), origin, dir, len, c.width)
        }
        for (victim in hit) {
            dealDamage(c.world, player, victim, c.damage, c.pierce)
            // The horizontal push follows the beam, and dir.y is ignored. The lift is 0.3 + 0.2 ×
            // knockback, so the default 1.5 gives 0.6.
            victim.push(dir.x * c.knockback, 0.3 + c.knockback * 0.2, dir.z * c.knockback)
            // Marks the entity so its new velocity is sent to clients.
            victim.hurtMarked = true
            c.world.sendParticles(ParticleTypes.DAMAGE_INDICATOR, victim.x, victim.y + 1.0, victim.z, 6, 0.25, 0.25, 0.25, 0.08)
        }
        // A boom fires once and then ends.
        return false
    }

    /** Is [point] within [width] of the segment that starts at [origin] and runs [len] along [dir]? */
    private fun isOnRay(point: Vec3, origin: Vec3, dir: Vec3, len: Double, width: Double): Boolean {
        val to = point.subtract(origin)
        val along = to.dot(dir)
        // Points behind the origin or past the end are excluded. The hit zone is a cylinder of
        // radius width with flat ends.
        if (along < 0.0 || along > len) return false
        val nearest = origin.add(dir.scale(along))
        // Squared distances are compared, so no square root is needed.
        return nearest.distanceToSqr(point) <= width * width
    }

    /**
     * Deal [damage] to [target], with [pierce] as the fraction that bypasses armour.
     * pierce≥1 applies the whole hit as magic, pierce≤0 applies it as a normal player attack,
     * and a fraction splits the damage between the two.
     */
    private fun dealDamage(world: ServerLevel, player: ServerPlayer, target: LivingEntity, damage: Float, pierce: Double) {
        // Zero or negative damage does nothing.
        if (damage <= 0f) return
        val normal = world.damageSources().playerAttack(player) // respects armour
        val magic = world.damageSources().indirectMagic(player, player) // bypasses armour
        when {
            pierce >= 1.0 -> target.hurtServer(world, magic, damage)
            pierce <= 0.0 -> target.hurtServer(world, normal, damage)
            else -> {
                // Example: damage 12 with pierce 0.25 gives 3 magic and 9 normal.
                val h = (damage * pierce).toFloat()
                target.hurtServer(world, normal, damage - h)
                // Without this reset, the invulnerability from the first hit would absorb the
                // second.
                target.invulnerableTime = 0 // let the second hit through the iframes
                target.hurtServer(world, magic, h)
            }
        }
    }

    /** A fraction from an ignoreArmor-style key: true/false → 1/0, a number above 1 is a percentage; clamped to 0..1. */
    private fun pierceFraction(p: JsonObject?, key: String, fallback: Double): Double {
        // Null params, a missing key or a non-primitive value all give the fallback.
        val el = p?.get(key) as? JsonPrimitive ?: return fallback
        return when {
            el.isBoolean -> if (el.asBoolean) 1.0 else 0.0
            // 50 becomes 0.5, while 1.5 becomes 0.015 because anything above 1 is divided by 100.
            // Negative values become 0.
            el.isNumber -> el.asDouble.let { if (it > 1.0) it / 100.0 else it }.coerceIn(0.0, 1.0)
            else -> fallback
        }
    }

    /** Resolve a sound-event id ("minecraft:entity.warden.sonic_boom") to its [SoundEvent]. */
    private fun soundById(id: String): SoundEvent? {
        // An empty id, an unparsable id and an unregistered id all mean no sound, with no error.
        if (id.isEmpty()) return null
        val key = Identifier.tryParse(id) ?: return null
        return BuiltInRegistries.SOUND_EVENT.get(key).orElse(null)?.let { HolderAccess.value(it) }
    }

    /**
     * A non-primitive value gives def. A number is returned as its string form.
     */
    private fun optS(json: JsonObject?, key: String, def: String): String = (json?.get(key) as? JsonPrimitive)?.asString ?: def
}

/*
 * Launches player-cast bolts that are kept in a shared list and moved forward only when `tick` is
 * called. `execute` reads the cast parameters, clamps them and queues a `Bolt` that starts at the
 * caster's eyes. Each `tick` passes every queued bolt to `step`, which steers it, moves it, tests
 * for hits and returns whether it should stay alive. Bolts that return false are removed. Every
 * read or write of the list locks on the list itself, and `clear` drops every bolt in flight.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.ability.scope
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Casts a projectile from the player's eyes that curves toward the nearest
 * qualifying target inside its track range.
 *
 * Each [Bolt] holds its travel state and is advanced once per [tick]. On
 * impact (entity within the AoE radius), the bolt deals its damage
 * (default 6.0) to everything hit and despawns; otherwise it expires
 * after travelling its range.
 */
object HomingBoltAbility : Ability {

    /**
     * Shared between `execute`, `tick` and `clear`, which all synchronize on this same list.
     */
    private val bolts = mutableListOf<Bolt>()

    /**
     * Uses an explicit iterator so finished bolts can be removed during the loop without a
     * ConcurrentModificationException.
     */
    fun tick() {
        synchronized(bolts) {
            val it = bolts.iterator()
            while (it.hasNext()) {
                if (!step(it.next())) it.remove()
            }
        }
    }

    fun clear() = synchronized(bolts) { bolts.clear() }

    /**
     * Out-of-range values are clamped rather than rejected, so a requested speed of 10 becomes
     * 4.0. `damage` has no clamp, and `turnRate` arrives in degrees and is stored in radians.
     */
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        synchronized(bolts) {
            bolts += Bolt(
                world = ctx.world, owner = ctx.player,
                pos = ctx.player.eyePosition,
                dir = ctx.player.lookAngle.normalize(),
                speed = optD(p,   "speed",      0.8).coerceIn(0.1, 4.0),
                range = optD(p,   "range",     24.0).coerceIn(2.0, 96.0),
                damage = optF(p,  "damage",     6.0F),
                aoeRadius = optD(p, "aoeRadius", 1.0).coerceIn(0.2, 8.0),
                trackRange = optD(p, "trackRange", 12.0).coerceIn(1.0, 48.0),
                turnRadians = Math.toRadians(optD(p, "turnRate", 12.0).coerceIn(0.0, 90.0)),
                affects = scope(p, "affects", AffectScope.ALL),
                particle = optParticle(p, "particle", ParticleTypes.SOUL_FIRE_FLAME)
            )
        }
        // A cast always succeeds, even when no target is in range.
        return true
    }

    /**
     * Steering happens before the move, and the hit test runs at the new position. With the
     * default speed 0.8 and range 24, a bolt that hits nothing lives for about 30 steps.
     */
    private fun step(b: Bolt): Boolean {
        // Ends the bolt without damage if the caster is removed or now belongs to another level.
        if (b.owner.isRemoved || b.owner.level() != b.world) return false
        steerTowardNearest(b)
        b.pos = b.pos.add(b.dir.scale(b.speed))
        b.travelled += b.speed
        b.world.sendParticles(b.particle, b.pos.x, b.pos.y, b.pos.z, 3, 0.03, 0.03, 0.03, 0.0)
        // The hit area is a cube of side 2 × aoeRadius, so an entity near a corner can be hit up
        // to about 1.73 × aoeRadius away.
        val box = AABB.ofSize(b.pos, b.aoeRadius * 2, b.aoeRadius * 2, b.aoeRadius * 2)
        val hit = b.world.getEntitiesOfClass(LivingEntity::class.java, box) {
            it !== b.owner && it.isAlive && b.affects.matches(b.owner, it)
        }
        if (hit.isNotEmpty()) {
            // Attributes the damage to the owner as both the direct and the indirect cause.
            val src = b.world.damageSources().indirectMagic(b.owner, b.owner)
            for (t in hit) t.hurtServer(b.world, src, b.damage)
            b.world.sendParticles(ParticleTypes.CRIT, b.pos.x, b.pos.y, b.pos.z, 10, 0.2, 0.2, 0.2, 0.1)
            // The first step that hits anything ends the bolt.
            return false
        }
        return b.travelled < b.range
    }

    /**
     * Compares squared distances to entity feet positions, but aims at mid-height.
     */
    private fun steerTowardNearest(b: Bolt) {
        val box = AABB.ofSize(b.pos, b.trackRange * 2, b.trackRange * 2, b.trackRange * 2)
        var best: LivingEntity? = null
        var bestD2 = Double.MAX_VALUE
        for (e in b.world.getEntitiesOfClass(LivingEntity::class.java, box) {
            it !== b.owner && it.isAlive && b.affects.matches(b.owner, it)
        }) {
            val d2 = e.position().distanceToSqr(b.pos)
            if (d2 < bestD2) { bestD2 = d2; best = e }
        }
        val target = best ?: return
        val toTarget = Vec3(target.x, target.y + target.bbHeight / 2.0, target.z).subtract(b.pos)
        if (toTarget.length() < 1.0e-4) return
        val desired = toTarget.normalize()
        // Rounding can push the dot product slightly past ±1, where acos would return NaN.
        val angle = kotlin.math.acos(b.dir.dot(desired).coerceIn(-1.0, 1.0))
        // If the remaining turn fits in one step's budget, the bolt snaps straight onto the
        // target.
        if (angle <= b.turnRadians || angle < 1.0e-4) {
            b.dir = desired
            return
        }
        // Turn at most turnRadians per tick by blending toward the desired direction.
        val t = b.turnRadians / angle
        // Normalizing a linear blend turns by less than turnRadians. For example, with an angle of
        // 60° and a 12° budget, t = 0.2 and the bolt turns about 10.9°.
        b.dir = b.dir.scale(1.0 - t).add(desired.scale(t)).normalize()
    }

    /**
     * Only `pos`, `dir` and `travelled` change after the cast; all other fields are fixed.
     */
    private class Bolt(
        val world: ServerLevel,
        val owner: ServerPlayer,
        var pos: Vec3, var dir: Vec3,
        val speed: Double, val range: Double, val damage: Float,
        val aoeRadius: Double, val trackRange: Double, val turnRadians: Double,
        val affects: AffectScope, val particle: ParticleOptions,
        var travelled: Double = 0.0
    )
}

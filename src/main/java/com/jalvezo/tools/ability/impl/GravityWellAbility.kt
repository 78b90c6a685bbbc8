/*
 * Reads placement and field settings from params and fixes a center placeRange blocks ahead along
 * the horizontal part of the look vector, at the player's own height. It registers a ZoneEffects
 * repeating job that pushes the collected targets toward that center and draws a ring at the
 * field's edge. Only the cast sound plays right away, and the method returns true whenever it
 * runs.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3
import kotlin.math.cos
import kotlin.math.sin

/**
 * Holds a pull-field in place: drags nearby entities toward the center every period ticks for the configured duration.
 */
object GravityWellAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val placeRange = optD(ctx.params, "range", 4.0)
        val radius = optD(ctx.params, "radius", 5.0)
        val pull = optD(ctx.params, "pullStrength", 0.6)
        val duration = optI(ctx.params, "duration", 60)
        val period = optI(ctx.params, "period", 5)
        val scope = scope(ctx.params, "affects", AffectScope.MOBS)

        val player = ctx.player
        val world = ctx.world
        val look = player.lookAngle
        // The y coordinate stays at the player's, so pitch only shortens the horizontal offset;
        // looking straight down puts the center almost under the player.
        val center = Vec3(player.x + look.x * placeRange, player.y, player.z + look.z * placeRange)

        ZoneEffects.repeating(duration, period) {
            // Skips this pulse while the caster is not alive.
            if (!player.isAlive) return@repeating
            for (e in collectTargets(world, center, radius, player, scope)) {
                val delta = center.subtract(e.position())
                // There is a 0.4-block dead zone and 20% vertical damping, with a fixed pull that
                // no charge scales.
                if (delta.length() > 0.4) {
                    val v = delta.normalize().scale(pull)
                    e.push(v.x, v.y * 0.2, v.z)
                    e.hurtMarked = true
                }
            }
            // Ring of particles at the edge of the field
            for (i in 0 until 20) {
                // 20 points spaced 18 degrees apart trace the radius.
                val a = i / 20.0 * Math.PI * 2
                world.sendParticles(ParticleTypes.PORTAL, center.x + cos(a) * radius, center.y + 0.3, center.z + sin(a) * radius, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }
        // The sound plays once at the center when the field is placed, not on each pulse.
        world.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.8f, 0.8f)
        return true
    }
}

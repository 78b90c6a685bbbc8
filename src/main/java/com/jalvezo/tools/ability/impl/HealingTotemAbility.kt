/*
 * Fixes the totem's center at the caster's position at cast time and registers a repeating block
 * with ZoneEffects using lifetime and period. Each run heals the caster if alive, heals every ally
 * collectTargets returns around that fixed center, and draws a ring of hearts. The flare and
 * beacon sound play once, right after the block is registered.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import kotlin.math.cos
import kotlin.math.sin

/**
 * Places a healing totem at the player's position for a limited lifetime.
 * Every period ticks heals the player (while alive) and any allies
 * within radius by pulseAmount.
 */
object HealingTotemAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = ctx.params.optD("radius", 5.0)
        val pulse = ctx.params.optF("pulseAmount", 1f)
        val lifetime = ctx.params.optI("lifetime", 200)
        val period = ctx.params.optI("period", 20)

        val p = ctx.player
        val world = ctx.world
        // The center is captured once, so the totem stays where it was placed even if the player
        // walks away.
        val center = p.position()

        ZoneEffects.repeating(lifetime, period) {
            // The caster's own heal has no distance check: they are healed on every pulse even
            // when outside the radius.
            if (p.isAlive) p.heal(pulse)
            // Healing for the caster and the allies ends with the block, with no other limit on
            // duration shown here.
            for (t in collectTargets(world, center, radius, p, AffectScope.ALLIES)) {
                t.heal(pulse)
            }
            for (i in 0 until 12) {
                // Twelve hearts at 30° steps mark the edge of the healing area, for example i = 3
                // gives π/2.
                val ang = Math.PI * 2 * (i / 12.0)
                world.sendParticles(ParticleTypes.HEART,
                    center.x + cos(ang) * radius, center.y + 0.4, center.z + sin(ang) * radius,
                    1, 0.0, 0.0, 0.0, 0.0)
            }
        }

        // Initial flare.
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
            center.x, center.y + 0.5, center.z, 20, 0.3, 0.4, 0.3, 0.05)
        world.playSound(null, center.x, center.y, center.z,
            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.0f)
        return true
    }
}

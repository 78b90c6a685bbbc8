/*
 * Adds a bleed entry for the cast's target to AbilityState, keyed by the target's UUID, with the
 * dps, pulse count and tick interval taken from params. It then shows damage-indicator particles
 * on the target.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes

object HemorrhageAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // Without a target, nothing is registered and execute returns false, unlike the abilities
        // above that always return true.
        val target = ctx.target ?: return false
        val dps = ctx.params.optF("dps", 1f)
        val pulses = ctx.params.optI("pulses", 4)
        val intervalTicks = ctx.params.optI("intervalTicks", 20)
        AbilityState.addBleed(target.uuid, dps, pulses, intervalTicks)
        ctx.world.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
            target.x, target.y + 1.0, target.z, 5, 0.2, 0.3, 0.2, 0.0)
        return true
    }
}

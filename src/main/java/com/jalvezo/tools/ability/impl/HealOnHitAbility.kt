/*
 * Heals the caster by the amount parameter unless they are already at full health. It then
 * scatters six particles of the configured type around them and returns true whether or not any
 * healing happened.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optParticle
import net.minecraft.core.particles.ParticleTypes

/** Restores a small amount of the player's health and shows a few particles around them. */
object HealOnHitAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val amount = ctx.params.optF("amount", 1.5f)
        val particle = ctx.params.optParticle("particle", ParticleTypes.HEART)
        val p = ctx.player
        if (p.health < p.maxHealth) p.heal(amount)
        val world = ctx.world
        for (i in 0 until 6) {
            // Offsets span ±0.4 blocks on x and z and 0 to 1.6 blocks upward from the feet,
            // roughly covering the player's body.
            world.sendParticles(particle,
                p.x + (Math.random() - 0.5) * 0.8,
                p.y + Math.random() * 1.6,
                p.z + (Math.random() - 0.5) * 0.8,
                1, 0.0, 0.0, 0.0, 0.0)
        }
        return true
    }
}

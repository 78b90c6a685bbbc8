/*
 * Sets the aimed target on fire and shows flame particles and a sound at its position.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Sets the aimed target ablaze for `seconds` seconds (default 5).
 *
 * Particles: 16 × [ParticleTypes.FLAME] at the target. Sound:
 * [SoundEvents.FLINTANDSTEEL_USE] at pitch 1.0.
 */
object IgniteAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // Without a target, nothing happens and the call reports failure.
        val target = ctx.target ?: return false
        // The duration is not clamped, so a zero or negative value passes straight through.
        val seconds = optI(ctx.params, "seconds", 5)
        target.igniteForSeconds(seconds.toFloat())
        // Particles are spawned one block above the target's feet.
        ctx.world.sendParticles(
            ParticleTypes.FLAME,
            target.x, target.y + 1.0, target.z,
            16, 0.3, 0.5, 0.3, 0.05
        )
        // A null player means no listener is excluded, so the caster hears the sound too.
        ctx.world.playSound(
            null, target.x, target.y, target.z,
            SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.8F, 1.0F
        )
        return true
    }
}

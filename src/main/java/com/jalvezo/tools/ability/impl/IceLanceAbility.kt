package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.elemental.ElementalStatus
import com.jalvezo.tools.elemental.ElementalStatusTracker
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * Frost strike: hurts the aimed target with magic damage, applies
 * Slowness with a configurable amplifier (default 3) and Slow Falling for
 * `slowDuration` ticks (default 80), and marks it [ElementalStatus.FROZEN]
 * in the elemental tracker for the same duration.
 */
object IceLanceAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val target = ctx.target ?: return false
        val damage   = optF(ctx.params, "damage",        4.0F)
        // Measured in ticks: 80 is 4 seconds at 20 ticks per second.
        val duration = optI(ctx.params, "slowDuration",  80)
        // Amplifier is zero-based, so 3 gives Slowness IV.
        val amp      = optI(ctx.params, "slowAmplifier", 3)

        // The hurt result is ignored, so the effects and FROZEN status apply even when the damage
        // is blocked.
        target.hurtServer(ctx.world, ctx.world.damageSources().magic(), damage)
        target.addEffect(MobEffectInstance(MobEffects.SLOWNESS, duration, amp))
        target.addEffect(MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0))

        // Keyed by UUID and given the same tick duration as the Slowness and Slow Falling effects.
        ElementalStatusTracker.apply(target.uuid, ElementalStatus.FROZEN, duration)

        ctx.world.sendParticles(
            ParticleTypes.SNOWFLAKE,
            target.x, target.y + 1.0, target.z,
            20, 0.4, 0.5, 0.4, 0.05
        )
        ctx.world.playSound(
            null, target.x, target.y, target.z,
            SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.7F, 1.4F
        )
        return true
    }
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * Heals the wielder and grants a Strength and Speed buff, JSON-tunable:
 *
 *  - `heal` (default 2.0) — health restored
 *  - `buffDuration` (default 100 ticks) — length of SPEED / STRENGTH
 *  - `strengthAmplifier` (default 0) — STRENGTH level (0 = Strength I)
 *  - `speedAmplifier` (default 0) — SPEED level (0 = Speed I)
 */
object SoulHarvestAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val player = ctx.player

        // None of these values are clamped.
        val heal = optF(ctx.params, "heal", 2f)
        // The duration is in ticks: the default 100 is 5 seconds.
        val duration = optI(ctx.params, "buffDuration", 100)
        // Amplifier 0 is level I.
        val strengthAmp = optI(ctx.params, "strengthAmplifier", 0)
        val speedAmp = optI(ctx.params, "speedAmplifier", 0)

        // Healing and buffs are applied even at full health.
        player.heal(heal)
        player.addEffect(MobEffectInstance(MobEffects.STRENGTH, duration, strengthAmp))
        player.addEffect(MobEffectInstance(MobEffects.SPEED, duration, speedAmp))

        ctx.world.sendParticles(
            ParticleTypes.SOUL,
            player.x,
            player.y + 1.0,
            player.z,
            12,
            0.3,
            0.5,
            0.3,
            0.02,
        )
        ctx.world.playSound(null, player.x, player.y, player.z, SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 0.6f, 1.2f)
        // This always succeeds and has no failure path.
        return true
    }
}

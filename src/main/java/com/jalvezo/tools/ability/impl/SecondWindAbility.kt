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

// Unbreakable identity — Second Wind.
//
// When health is at or below the threshold fraction of max health, heal a
// flat amount and grant Resistance plus Absorption II, with totem particles
// and sound.
object SecondWindAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.player
        // Guards the health fraction below against dividing by zero.
        if (p.maxHealth <= 0f) return false
        val threshold = optF(ctx.params, "threshold", 0.35f)
        // With max 20 and threshold 0.35 this fires at health 7 or less. Above that it returns
        // false before anything is read or applied. The value read is a flat amount passed to
        // heal.
        val healAmount = if (p.health / p.maxHealth > threshold) return false else optF(ctx.params, "heal", 8.0f)
        val resistTicks = optI(ctx.params, "resistDuration", 100)
        // Amplifiers count from 0, so the default 1 is Resistance II.
        val resistLvl = optI(ctx.params, "resistAmplifier", 1)
        val absorptionTicks = optI(ctx.params, "absorptionDuration", 200)
        p.heal(healAmount)
        p.addEffect(MobEffectInstance(MobEffects.RESISTANCE, resistTicks, resistLvl))
        // The amplifier is fixed at 1 (Absorption II). Only the duration comes from params.
        p.addEffect(MobEffectInstance(MobEffects.ABSORPTION, absorptionTicks, 1))
        ctx.world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, p.x, p.y + 1, p.z,
            30, 0.4, 0.6, 0.4, 0.1)
        ctx.world.playSound(null, p.x, p.y, p.z, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 1f)
        return true
    }
}

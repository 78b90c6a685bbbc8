/*
 * Applies a configurable set of effects to the caster and nearby allies, then plays particles and
 * a beacon sound. Effect names come from the params "buffs" array.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.effectByName
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/** 综合号召 —— 给周围友军（含自己）发指定 buff，未配置时默认速度与抗性。 */
object RallyBannerAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = optD(ctx.params, "radius", 6.0)
        val duration = optI(ctx.params, "duration", 200)
        val amplifier = optI(ctx.params, "amplifier", 0)
        // Unresolvable names are dropped by mapNotNull; if the array is missing or every name
        // fails, takeIf yields null and the Speed/Resistance pair applies.
        val effects = ctx.params.getAsJsonArray("buffs")
            ?.mapNotNull { effectByName(it.asString) }
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(MobEffects.SPEED, MobEffects.RESISTANCE)

        val targets = collectTargets(
            ctx.world, ctx.player.position(), radius, ctx.player,
            AffectScope.ALLIES,
        ) + ctx.player

        // Each target gets a fresh instance of every effect; duration is in ticks, so the default
        // 200 lasts ten seconds.
        targets.forEach { target -> effects.forEach { target.addEffect(MobEffectInstance(it, duration, amplifier)) } }

        // 一点简单的表现
        repeat(24) {
            // Particles scatter within ±radius/2 horizontally and up to 2 blocks high; radius 6
            // gives ±3 blocks.
            ctx.world.sendParticles(
                ParticleTypes.GLOW,
                ctx.player.x + (Math.random() - 0.5) * radius,
                ctx.player.y + Math.random() * 2.0,
                ctx.player.z + (Math.random() - 0.5) * radius,
                1, 0.0, 0.0, 0.0, 0.0,
            )
        }
        // Passing null as the player sends the sound to every nearby listener, including the
        // caster.
        ctx.world.playSound(
            null, ctx.player.x, ctx.player.y, ctx.player.z,
            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.4f,
        )
        return true
    }
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * **Combat Focus (combat)** — grant haste + a burst of speed when hostiles are
 * close.
 */
object CombatFocusAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val radius = optD(p, "radius", 8.0)
        // Only fire if a hostile is actually in range.
        val hostiles = collectTargets(
            ctx.world, ctx.player.position(), radius, ctx.player, AffectScope.HOSTILES,
        )
        if (hostiles.isEmpty()) return false

        val duration = optI(p, "buffDuration", 40)
        val amplifier = optI(p, "amplifier", 0)
        // Haste and Speed share one duration and amplifier. The default 40 ticks is 2 s.
        ctx.player.addEffect(MobEffectInstance(MobEffects.HASTE, duration, amplifier))
        ctx.player.addEffect(MobEffectInstance(MobEffects.SPEED, duration, amplifier))
        return true
    }
}

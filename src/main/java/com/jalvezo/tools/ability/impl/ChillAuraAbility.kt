/*
 * Gives Slowness to every entity that `collectTargets` finds within `radius` of the caster under
 * the `affects` scope, which defaults to all.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * **Chill Aura (utility)** — slow every nearby living thing in scope.
 */
object ChillAuraAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val radius = optD(p, "radius", 4.0)
        val duration = optI(p, "duration", 40)
        val amplifier = optI(p, "amplifier", 0)
        val scope = scope(p, "affects", AffectScope.ALL)

        // Stays false when nothing is in range, so the caller sees the cast as not taking effect.
        var any = false
        for (e in collectTargets(ctx.world, ctx.player.position(), radius, ctx.player, scope)) {
            // Duration is in ticks (default 40, two seconds), and amplifier 0 is Slowness I.
            e.addEffect(MobEffectInstance(MobEffects.SLOWNESS, duration, amplifier))
            any = true
        }
        return any
    }
}

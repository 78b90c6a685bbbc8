/*
 * Applies Glowing to every entity that `collectTargets` returns within `radius` of the caster,
 * filtered by the `affects` scope.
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
 * **Coward Mark (rpg)** — marks every nearby creature in scope with a
 * long-lived Glowing.
 */
object CowardMarkAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val radius = optD(p, "radius", 8.0)
        val duration = optI(p, "duration", 120)
        val scope = scope(p, "affects", AffectScope.ALL)

        // True only once at least one entity has been marked, so an empty area reports failure.
        var any = false
        for (e in collectTargets(ctx.world, ctx.player.position(), radius, ctx.player, scope)) {
            // Amplifier is fixed at 0; only the duration in ticks (default 120) can be tuned.
            e.addEffect(MobEffectInstance(MobEffects.GLOWING, duration, 0))
            any = true
        }
        return any
    }
}

/*
 * Heals the caster and every ally collectTargets finds within the radius by the same amount, and
 * always reports success.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF

object MendingAuraAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = ctx.params.optD("radius", 5.0)
        val heal = ctx.params.optF("heal", 1f)
        // Caster heal
        ctx.player.heal(heal)
        // Allies are gathered around the caster's position; the caster was already healed above.
        for (e in ctx.world.collectTargets(ctx.player.position(), radius, ctx.player, AffectScope.ALLIES)) {
            e.heal(heal)
        }
        return true
    }
}

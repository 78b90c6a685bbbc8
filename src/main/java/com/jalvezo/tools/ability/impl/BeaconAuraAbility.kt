package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.effectByName
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI

/**
 * Applies a single potion effect to every ally (and the caster) within
 * `radius` blocks each activation.
 *
 * Config:
 * - radius         (default 6.0)
 * - buffDuration   (default 40 ticks)
 * - amplifier      (default 0 = level I)
 * - buff           (default "speed")
 */
object BeaconAuraAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // A missing or JSON-null "buff" falls back to "speed".
        val name = ctx.params.get("buff")?.takeIf { !it.isJsonNull }?.asString ?: "speed"
        // An unknown effect name aborts the cast with false, and nobody is buffed.
        val effect = effectByName(name) ?: return false
        val radius = optD(ctx.params, "radius", 6.0)
        val duration = optI(ctx.params, "buffDuration", 40)
        val amplifier = optI(ctx.params, "amplifier", 0)
        val center = ctx.player.position()
        // The caster is appended explicitly, so they are buffed whatever the ALLIES scope returns.
        val recipients = collectTargets(ctx.world, center, radius, ctx.player, AffectScope.ALLIES) + ctx.player
        for (entity in recipients) {
            applyBuffs(entity, listOf(effect), duration, amplifier)
        }
        return true
    }
}

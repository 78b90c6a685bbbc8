/*
 * Reads the buff duration, amplifier and effect list from the ability parameters and applies them
 * to the activating player, always reporting success.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.parseBuffs
import net.minecraft.world.effect.MobEffects

/**
 * Generic self-buff. Applies the configured buffs (Speed by default) to the activating player.
 */
object PassiveBuffAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // Defaults are 40 ticks (two seconds at 20 ticks per second) and amplifier 0, the effect's
        // first level.
        val durationTicks = optI(ctx.params, "buffDuration", 40)
        val amplifier = optI(ctx.params, "amplifier", 0)
        val buffs = parseBuffs(ctx.params, listOf(MobEffects.SPEED))
        applyBuffs(ctx.player, buffs, durationTicks, amplifier)
        return true
    }
}

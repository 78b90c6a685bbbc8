/*
 * Applies the effects that parseDebuffs reads from params to the caster (ctx.player), not to a
 * target, for buffDuration ticks at the given amplifier. Slowness is passed as the list to use
 * alongside the params.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.parseDebuffs
import net.minecraft.world.effect.MobEffects

object HolderDebuffAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // A value of 40 ticks is two seconds at the usual 20 ticks per second.
        val durationTicks = ctx.params.optI("buffDuration", 40)
        val amp = ctx.params.optI("amplifier", 0)
        applyBuffs(ctx.player, parseDebuffs(ctx.params, listOf(MobEffects.SLOWNESS)), durationTicks, amp)
        return true
    }
}

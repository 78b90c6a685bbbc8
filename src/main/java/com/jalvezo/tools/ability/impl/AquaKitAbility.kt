/*
 * Only while the caster is underwater, grants water breathing, dolphin's grace and night vision at
 * amplifier 0. They last buffDuration ticks, 60 by default. Otherwise it returns false.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.optI
import net.minecraft.world.effect.MobEffects

object AquaKitAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        if (!ctx.player.isUnderWater) return false
        applyBuffs(
            ctx.player, listOf(MobEffects.WATER_BREATHING, MobEffects.DOLPHINS_GRACE, MobEffects.NIGHT_VISION),
            ctx.params.optI("buffDuration", 60), 0
        )
        return true
    }
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optI

// Harvest identity — Saturation Aura.
// Top up the wielder's food bar and keep saturation at least 2. Params:
// foodLevel: target food level (default 20)
// amount: max increase per activation when below target (default 1)
object SaturationAuraAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val food = ctx.player.foodData
        val target = optI(ctx.params, "foodLevel", 20)
        // At or above the target nothing changes and saturation is left alone.
        if (food.foodLevel >= target) return false
        val add = optI(ctx.params, "amount", 1)
        // Capped at the target: food 18 with amount 5 and target 20 gives 20.
        food.foodLevel = minOf(target, food.foodLevel + add)
        // Saturation is only raised, never lowered.
        if (food.saturationLevel < 2f) food.setSaturation(2f)
        return true
    }
}

/*
 * Buffs the caster and the allies around them in one pass: radius, duration and amplifier come
 * from ctx.params with defaults, collectTargets gathers allies within radius of the player, and
 * applyBuffs handles each target in turn.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.parseBuffs
import net.minecraft.world.effect.MobEffects

/** 友军光环 buff（含自己；默认速度 / 抗性，可配）。 */
object RallyAuraAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = optD(ctx.params, "radius", 6.0)
        val duration = optI(ctx.params, "buffDuration", 40)
        val amplifier = optI(ctx.params, "amplifier", 0)
        // Speed and Resistance are handed to parseBuffs as the default list.
        val buffs = parseBuffs(ctx.params, listOf(MobEffects.SPEED, MobEffects.RESISTANCE))

        // The player is appended explicitly, so the caster is buffed even when no allies are in
        // range.
        val targets = collectTargets(
            ctx.world, ctx.player.position(), radius, ctx.player,
            AffectScope.ALLIES,
        ) + ctx.player

        targets.forEach { applyBuffs(it, buffs, duration, amplifier) }
        return true
    }
}

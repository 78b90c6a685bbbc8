/*
 * Resolves the effect name from params and chooses the recipient. It then builds the effect
 * instance from duration, amplifier, ambient and particle flags, with defaults of 100 ticks,
 * amplifier 0, not ambient and particles shown.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.effectByName
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optI
import com.google.gson.JsonObject
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity

/**
 * Applies a single configurable mob effect. The caster or the resolved
 * [AbilityContext.target] — whichever the `target` param selects — receives it.
 */
object ApplyEffectAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        // A missing or unknown effect name fails before anything is applied.
        val effect = effectByName(p.optS("effect", "")) ?: return false
        val targetSel = p.optS("target", "self").lowercase()
        // The selector is case-insensitive. Only "target" picks the context target, and it fails
        // if none was resolved. Any other value applies the effect to the caster.
        val entity: LivingEntity = if (targetSel == "target") ctx.target ?: return false else ctx.player
        entity.addEffect(
            MobEffectInstance(
                effect,
                p.optI("duration", 100),
                p.optI("amplifier", 0),
                p.optB("ambient", false),
                p.optB("particles", true)
            )
        )
        return true
    }

    private fun JsonObject?.optS(key: String, def: String): String =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: def
}

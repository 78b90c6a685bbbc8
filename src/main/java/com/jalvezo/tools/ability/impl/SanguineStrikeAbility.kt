package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optF
import net.minecraft.core.particles.ParticleTypes

// Sanguine identity — Sanguine Strike.
//
// Every hit on a target heals the attacker a base amount plus a bonus
// scaled by missing health; nothing happens at full health. Shows heart
// particles on the attacker and damage-indicator particles on the target.
object SanguineStrikeAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        if (ctx.target == null) return false
        val baseHeal = optF(ctx.params, "baseHeal", 0.5f)
        val bonusHeal = optF(ctx.params, "bonusHeal", 3.0f)
        val p = ctx.player
        // At full health nothing happens and no particles are shown.
        if (p.health >= p.maxHealth) return false
        // Heal scales by how low the remaining health is — the closer to
        // 0, the stronger the life-steal kick.
        val missing = if (p.maxHealth > 0f) 1f - (p.health / p.maxHealth) else 0f
        // With max 20 and health 5, missing is 0.75 and the heal is 0.5 + 3 × 0.75 = 2.75. The
        // maxHealth check above avoids dividing by zero.
        val heal = baseHeal + bonusHeal * missing
        p.heal(heal)
        ctx.world.sendParticles(ParticleTypes.HEART, p.x, p.y + 1, p.z, 3, 0.3, 0.4, 0.3, 0.0)
        ctx.world.sendParticles(ParticleTypes.DAMAGE_INDICATOR, ctx.target!!.x, ctx.target!!.y + 1, ctx.target!!.z, 4, 0.2, 0.3, 0.2, 0.0)
        return true
    }
}

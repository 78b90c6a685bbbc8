package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optF

/**
 * **Blood Pact (rpg)** — *sacrifice your vitals to feed a strike.* Drain the
 * caster's own health (down to a floor of 1 HP) and convert it into damage on
 * the struck target.
 */
object BloodPactAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val target = ctx.target ?: return false
        val p = ctx.params
        val hpCostFrac = optF(p, "hpCost", 0.25f).coerceIn(0f, 0.9f)
        val multiplier = optF(p, "multiplier", 3.0f)
        val caster = ctx.player
        val world = ctx.world

        // This is the caster's current health, not max health. At 20 HP with the default 0.25, the
        // sacrifice is 5 and the target takes 5 × 3 = 15.
        val currentHealth = caster.health
        var sacrifice = currentHealth * hpCostFrac
        // Never drop the caster below a 1-HP floor.
        sacrifice = sacrifice.coerceAtMost(currentHealth - 1.0f)
        // Near the 1-HP floor the sacrifice shrinks to almost nothing. At 1.4 HP it is 0.35, so
        // the cast is refused.
        if (sacrifice < 0.5f) return false

        caster.hurtServer(world, world.damageSources().magic(), sacrifice)
        // The damage is based on the planned sacrifice, not on how much health the caster actually
        // lost.
        val damage = sacrifice * multiplier
        target.hurtServer(world, world.damageSources().playerAttack(caster), damage)

        world.sendParticles(
            net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
            caster.x, caster.y + 1.0, caster.z, 6, 0.3, 0.4, 0.3, 0.0,
        )
        world.sendParticles(
            net.minecraft.core.particles.ParticleTypes.SOUL,
            target.x, target.y + 1.0, target.z, 12, 0.3, 0.4, 0.3, 0.02,
        )
        world.playSound(
            null, caster.x, caster.y, caster.z,
            net.minecraft.sounds.SoundEvents.PLAYER_HURT,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.8f,
        )
        return true
    }
}

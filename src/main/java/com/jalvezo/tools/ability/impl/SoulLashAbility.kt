package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.soul.SoulHandler
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Spends `soulCost` souls from the held item to deal `bonusDamage` magic damage to the target,
 * healing the wielder for part of it. Fails when there is no target, the cost is not positive,
 * or the souls can't be spent via [SoulHandler.spendSouls].
 *
 *  - soulCost     (default 1)    — souls consumed per hit
 *  - bonusDamage  (default 4.0)  — magic damage dealt to the target
 *  - lifesteal    (default 0.5)  — healed to the wielder as a fraction of bonusDamage
 */
object SoulLashAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // With no target, the ability fails before any souls are spent.
        val target = ctx.target ?: return false

        val cost = optI(ctx.params, "soulCost", 1)
        // A cost of zero or less fails before spendSouls is ever called. Souls are spent before
        // the damage, so they are used up whatever the hit does.
        if (cost <= 0 || !SoulHandler.spendSouls(ctx.stack, cost)) return false

        val bonusDamage = optF(ctx.params, "bonusDamage", 4f)
        val lifestealFrac = optD(ctx.params, "lifesteal", 0.5)

        val world = ctx.world
        val player = ctx.player

        // Magic damage bypasses armour.
        val src = world.damageSources().magic()
        target.hurtServer(world, src, bonusDamage)

        // Healing is based on bonusDamage, not on the damage actually taken: the defaults 4 × 0.5
        // heal 2. Zero or negative lifesteal heals nothing.
        val healed = (bonusDamage * lifestealFrac).toFloat()
        if (healed > 0f) player.heal(healed)

        world.sendParticles(
            ParticleTypes.SOUL,
            target.x,
            target.y + 1.0,
            target.z,
            10,
            0.3,
            0.4,
            0.3,
            0.03,
        )
        world.playSound(null, target.x, target.y, target.z, SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 0.6f, 1.2f)
        return true
    }
}

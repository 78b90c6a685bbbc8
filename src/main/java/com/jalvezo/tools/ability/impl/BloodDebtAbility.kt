/*
 * Reads the `mode` param and either banks or spends Blood Debt charges, with the charge count kept
 * in `AbilityState` under the caster's UUID. Banking trades health for charges that carry a
 * game-time deadline and a backlash amount. Spending removes one charge to hurt the target and
 * heal the caster, so it returns false until a bank has happened.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.util.TextParser

/**
 * **Blood Debt (rpg)** — *blood is the fuel.*
 *
 * `mode: "bank"`: trade [healthCost] of life for a small supply of "debt"
 * charges that expire after [windowTicks]. `mode: "spend"`: consume one charge
 * to hit the target harder and heal the caster. The backlash is registered per
 * banked charge.
 */
object BloodDebtAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // A missing or non-primitive `mode`, or any value other than "spend" in any case, falls
        // through to banking.
        val mode = ctx.params["mode"]?.takeIf { it.isJsonPrimitive }?.asString?.lowercase() ?: "bank"
        return if (mode == "spend") spend(ctx) else bank(ctx)
    }

    private fun bank(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val caster = ctx.player
        val world = ctx.world

        val healthCost = optF(p, "healthCost", 6.0f).coerceAtLeast(0.0f)
        // Health must be strictly above cost + 1. With the default cost 6, health 7 is refused,
        // while health 7.5 proceeds and leaves the caster at 1.5.
        if (caster.health <= healthCost + 1.0f) {
            caster.displayClientMessage(TextParser.parse("&cNot enough blood to spare."), true)
            return false
        }
        val charges = optI(p, "charges", 3).coerceIn(1, 64)
        // Window is in ticks, clamped to 20..1200; charges are clamped to 1..64.
        val window = optI(p, "windowTicks", 120).coerceIn(20, 1200)
        val backlash = optF(p, "backlashPerCharge", 4.0f).coerceAtLeast(0.0f)

        caster.health = (caster.health - healthCost).coerceAtLeast(0.5f)
        // Deadline is an absolute game time: for example, gameTime 1000 plus the default 120 gives
        // 1120.
        val deadline = world.gameTime + window
        AbilityState.addBloodDebt(caster.uuid, charges, deadline, backlash)

        // Read back after adding, so the message shows every outstanding charge, not just this
        // bank's.
        val total = AbilityState.bloodDebtCharges(caster.uuid)
        caster.displayClientMessage(
            TextParser.parse("&4Blood Debt: &c$total&4 charge(s) — spend before it collects."),
            true,
        )
        world.sendParticles(
            net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
            caster.x, caster.y + 1.0, caster.z, 20, 0.4, 0.6, 0.4, 0.05,
        )
        world.playSound(
            null, caster.x, caster.y, caster.z,
            net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.5f,
        )
        return true
    }

    private fun spend(ctx: AbilityContext): Boolean {
        // The target is checked before spending, so a call without a target never consumes a
        // charge.
        val target = ctx.target ?: return false
        if (!AbilityState.spendBloodDebt(ctx.player.uuid)) return false
        val p = ctx.params
        val world = ctx.world

        // Neither value is clamped. Zero or negative values skip that effect, but the charge is
        // already gone.
        val bonus = optF(p, "bonusDamage", 4.0f)
        val lifesteal = optF(p, "lifesteal", 2.0f)

        if (bonus > 0f) {
            target.hurtServer(
                world,
                world.damageSources().indirectMagic(ctx.player, ctx.player),
                bonus,
            )
        }
        if (lifesteal > 0f) ctx.player.heal(lifesteal)

        world.sendParticles(
            net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
            target.x, target.y + target.bbHeight * 0.5, target.z, 10, 0.2, 0.3, 0.2, 0.1,
        )
        world.playSound(
            null, target.x, target.y, target.z,
            net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.6f,
        )
        return true
    }
}

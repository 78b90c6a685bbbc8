package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.scope

/**
 * **Cleave (combat)** — when you strike a target, every other nearby entity in
 * range takes a slice of damage too.
 *
 * Params:
 * - `radius: Double` (default **3.0**) — splash distance from the impact point.
 * - `damage: Float`  (default **3.0**) — splash damage to each struck neighbor.
 * - `affects: String` (default **mobs**) — which neighbors take splash. The
 *   primary target is skipped; this controls the *bleed-over* audience.
 */
object CleaveAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // Splash centres on the struck entity when there is one, else on targetPos. With neither,
        // nothing happens.
        val impactPos = ctx.target?.position() ?: ctx.targetPos ?: return false
        val radius = optD(ctx.params, "radius", 3.0)
        val damage = optF(ctx.params, "damage", 3.0f)
        val scope = scope(ctx.params, "affects", AffectScope.MOBS)
        // One source attributed to the player is reused for every victim.
        val source = ctx.world.damageSources().playerAttack(ctx.player)

        var any = false
        for (victim in collectTargets(ctx.world, impactPos, radius, ctx.player, scope)) {
            if (victim === ctx.target) continue // primary already took the swing
            victim.hurtServer(ctx.world, source, damage)
            // A small "sweep" particle at each cleaved victim sells the AoE.
            ctx.world.sendParticles(
                net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                victim.x, victim.y + 0.8, victim.z,
                1, 0.0, 0.0, 0.0, 0.0,
            )
            // If the primary target is the only entity in range, this never becomes true, and the
            // cast reports failure.
            any = true
        }
        return any
    }
}

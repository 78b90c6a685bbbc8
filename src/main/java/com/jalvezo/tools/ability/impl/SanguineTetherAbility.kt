/*
 * Routes each activation to a marking step or a binding step and keeps no state of its own,
 * leaving both to AbilityState. The expected order is a mark on a hit, then a bind later; a false
 * result from tryBindSanguine is shown to the player as a missing fresh mark and makes execute
 * return false, with no sound played.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

// Sanguine identity — Sanguine Tether (pair ability).
//
// Mode "mark" (default): marks the target in AbilityState until
// markWindow ticks from now.
// Mode "bind": asks AbilityState to bind a fresh mark with the given split
// fraction, backlash and duration (clamped to 20..1200 ticks).
object SanguineTetherAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // A missing, non-primitive or unrecognised mode falls through to mark; lowercasing lets
        // "BIND" still bind.
        val mode = ctx.params.get("mode")?.takeIf { it.isJsonPrimitive }?.asString?.lowercase() ?: "mark"
        return when (mode) {
            "bind" -> bind(ctx)
            else -> mark(ctx)
        }
    }

    private fun mark(ctx: AbilityContext): Boolean {
        // Marking needs a target; without one the call returns false and AbilityState is left
        // untouched.
        val target = ctx.target ?: return false
        val windowTicks = optI(ctx.params, "markWindow", 60)
        val now = ctx.world.gameTime
        // The expiry is absolute game time: at gameTime 1000 with the default window of 60, the
        // mark lasts until tick 1060.
        AbilityState.markSanguine(ctx.player.uuid, target.uuid, now + windowTicks)
        ctx.world.sendParticles(
            ParticleTypes.DAMAGE_INDICATOR,
            target.x, target.y + target.bbHeight * 0.5, target.z,
            8, 0.2, 0.3, 0.2, 0.05
        )
        return true
    }

    private fun bind(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val splitFraction = optF(p, "splitFraction", 0.5f)
        val backlash = optF(p, "backlash", 6.0f)
        // Only the duration is clamped, so 5 becomes 20 and 5000 becomes 1200; splitFraction and
        // backlash are passed as given.
        val duration = optI(p, "durationTicks", 200).coerceIn(20, 1200)
        val ok = AbilityState.tryBindSanguine(
            ctx.player, splitFraction, backlash, duration
        )
        if (!ok) {
            ctx.player.displayClientMessage(com.jalvezo.tools.util.TextParser.parse("&cNo fresh mark to bind."), true)
            return false
        }
        ctx.player.displayClientMessage(com.jalvezo.tools.util.TextParser.parse("&4Blood tether bound."), true)
        ctx.world.playSound(null, ctx.player.x, ctx.player.y, ctx.player.z,
            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7f, 0.5f)
        return true
    }
}

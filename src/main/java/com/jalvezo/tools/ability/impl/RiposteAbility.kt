package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Blade riposte — parry, then counter with a strike.
 *
 * Two modes, picked per-ability via "mode":
 *   - **parry**  ("mode"="parry", default): arms a parry for a brief timing window, passing
 *     "reflect" and "riposteWindow" to [AbilityState.armParry].
 *   - **strike** ("mode"="strike"): delivers a punishing blow to the target, consuming the
 *     riposte armed by a parry ([AbilityState.consumeRiposte]). Without an armed riposte it does nothing.
 *
 * params:
 *   "mode": "parry" | "strike"
 *       String  — which half of the parry/counter cycle this cast does.
 *   "parryWindow": 8
 *       Int(2-40) — ticks the parry stance stays open.
 *   "reflect": 0.5
 *       F       — reflect factor handed to the parry state.
 *   "riposteWindow": 30
 *       Int(5-200) — ticks a parry arms a riposte.
 *   "bonus": 8.0
 *       F       — flat bonus damage for a normal (non-execute) strike.
 *   "executeThreshold": 0.0
 *       F       — kill outright if the target is at or below this health fraction; 0 disables it.
 * @see Ability — contract and registration.
 */
object RiposteAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // A missing or non-string mode defaults to parry. Matching ignores case, and any value
        // other than "strike" also parries.
        val mode = ctx.params.get("mode")?.takeIf { it.isJsonPrimitive }?.asString?.lowercase()
            ?: MODE_PARRY
        return if (mode == MODE_STRIKE) strike(ctx) else parry(ctx)
    }

    private fun parry(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val window        = optI(p, "parryWindow", 8).coerceIn(2, 40)
        val reflect       = optF(p, "reflect", 0.5f)
        val riposteWindow = optI(p, "riposteWindow", 30).coerceIn(5, 200)

        // The window is stored as an absolute tick: gameTime 1000 with parryWindow 8 gives 1008.
        AbilityState.armParry(player.uuid, ctx.world.gameTime + window, reflect, riposteWindow)
        ctx.world.playSound(null, player.x, player.y, player.z,
            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.5f, 0.8f)
        player.displayClientMessage(TextParser.parse("&7Bracing…"), true)
        return true
    }

    private fun strike(ctx: AbilityContext): Boolean {
        val target = ctx.target ?: return false
        // The target is checked first, so a cast with no target leaves the armed riposte unused.
        if (!AbilityState.consumeRiposte(ctx.player.uuid, ctx.world.gameTime)) return false   // no parry armed

        val p = ctx.params
        val w      = ctx.world
        val src    = w.damageSources().indirectMagic(ctx.player, ctx.player)
        val threshold = optF(p, "executeThreshold", 0f)
        // The maxHealth > 0 guard avoids dividing by zero. Example: threshold 0.25 with health 5
        // of 20 gives 0.25, so the target is executed.
        if (threshold > 0f && target.maxHealth > 0f && target.health / target.maxHealth <= threshold) {
            // 100× max health is meant to far exceed the remaining health.
            target.hurtServer(w, src, target.maxHealth * 100f)               // execute
        } else {
            val bonus = optF(p, "bonus", 8f)
            // A bonus of 0 or less deals no damage, yet effects still play and the cast counts as
            // successful.
            if (bonus > 0f) target.hurtServer(w, src, bonus)
        }
        w.sendParticles(ParticleTypes.CRIT,
            target.x, target.y + target.bbHeight * 0.5, target.z, 16, 0.3, 0.3, 0.3, 0.3)
        w.playSound(null, target.x, target.y, target.z,
            SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1f, 0.9f)
        return true
    }

    private const val MODE_PARRY  = "parry"
    private const val MODE_STRIKE = "strike"
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.scope
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

/**
 * Radial knockback pulse around the player, affecting the targets selected by "affects".
 * Horizontal push with a small upward lift.
 *
 * params:
 *   "radius": 3.0
 *       D       — push radius in blocks.
 *   "knockback": 0.8
 *       D       — horizontal push strength.
 *   "affects": "all"
 *       String  — who to push.
 * @see Ability — contract and registration.
 */
object RepulseWardAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val radius    = optD(ctx.params, "radius", 3.0)
        val strength  = optD(ctx.params, "knockback", 0.8)
        val affects   = scope(ctx.params, "affects", AffectScope.ALL)

        val player  = ctx.player
        var pushed  = false
        for (e in ctx.world.collectTargets(player.position(), radius, player, affects)) {
            // Y is zeroed so the push direction stays horizontal whatever the height difference.
            val away = Vec3(e.x - player.x, 0.0, e.z - player.z)
            // A target almost exactly at the player's centre has no usable direction, so it is
            // skipped.
            if (away.length() < 0.05) continue
            val d = away.normalize()
            // The lift is a fixed 0.3, independent of "knockback".
            e.push(d.x * strength, 0.3, d.z * strength)
            // Flags the entity so its new velocity is sent to clients.
            e.hurtMarked = true
            pushed = true
        }
        if (pushed) ctx.world.playSound(null, player.x, player.y, player.z,
            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 0.8f)
        // Returns false, with no sound, when no target was pushed.
        return pushed
    }
}

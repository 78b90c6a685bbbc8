package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optParticle
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

/**
 * Burst dash along the player's facing — a forward impulse plus a trailing particle burst.
 *
 * params:
 *   "distance": 5.0
 *       D       — scales the forward impulse.
 *   "vertical": 0.4
 *       D       — upward lift added to the dash.
 *   "particle": "minecraft:cloud"
 *       Particle? — trail particle type (default: vanilla cloud).
 * @see Ability — contract and registration.
 */
object RiptideDashAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val distance = optD(ctx.params, "distance", 5.0)
        val vertical = optD(ctx.params, "vertical", 0.4)
        val particle = optParticle(ctx.params, "particle", ParticleTypes.CLOUD)

        val player = ctx.player
        val look = player.lookAngle
        // Horizontal impulse is facing × distance × 0.2, so distance 5 gives 1.0. Pitch is
        // ignored; lift is always the flat "vertical" value.
        val push = Vec3(look.x * distance * 0.2, vertical, look.z * distance * 0.2)
        player.push(push.x, push.y, push.z)
        // Forces the new velocity to be sent to the client.
        player.hurtMarked = true
        // Clears accumulated fall distance so the dash does not add to fall damage built up before
        // it.
        player.fallDistance = 0.0

        val w = ctx.world
        // The trail starts one block above the feet.
        val base = player.position().add(0.0, 1.0, 0.0)
        // 24 particles spread over 1.2 blocks behind the facing, t running from 0 to 23/24.
        for (i in 0 until 24) {
            val t = i / 24.0
            val x = base.x - look.x * t * 1.2
            val y = base.y - look.y * t * 1.2
            val z = base.z - look.z * t * 1.2
            w.sendParticles(particle, x, y, z, 1, 0.05, 0.05, 0.05, 0.0)
        }
        w.playSound(null, player.x, player.y, player.z,
            SoundEvents.TRIDENT_RIPTIDE_1, SoundSource.PLAYERS, 0.6f, 1.4f)
        return true
    }
}

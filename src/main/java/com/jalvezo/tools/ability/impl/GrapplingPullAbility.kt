/*
 * Returns false when there is no target or the target stands within 0.1 blocks horizontally of the
 * player. Otherwise it gives one push made of a horizontal part scaled by pullStrength and a fixed
 * 0.25 upward part, then shows crit particles and a retrieve sound at the target.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

/**
 * Yanks the target horizontally back toward the player and tosses them a little
 * into the air.
 */
object GrapplingPullAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val target = ctx.target ?: return false
        val strength = optD(ctx.params, "pullStrength", 1.2)

        val player = ctx.player
        val dir = player.position().subtract(target.position())
        val horiz = Vec3(dir.x, 0.0, dir.z)
        // The check runs before normalizing because a horizontal vector near zero length has no
        // usable direction.
        if (horiz.length() < 0.1) return false  // already on top of them
        val n = horiz.normalize()

        // Example: a target 3 blocks east of the player, with the default strength 1.2, gets
        // push(-1.2, 0.25, 0).
        target.push(n.x * strength, 0.25, n.z * strength)
        target.hurtMarked = true

        ctx.world.sendParticles(ParticleTypes.CRIT, target.x, target.y + 1.0, target.z, 12, 0.2, 0.3, 0.2, 0.1)
        ctx.world.playSound(null, target.x, target.y, target.z,
            SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.8f, 1.1f)
        return true
    }
}

package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.scope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.phys.Vec3

/**
 * Knockback sting on the nearest qualifying entity within the radius
 * around the player (default 5). Pushes it away from the player by a
 * fixed 0.2 horizontal vector plus a small vertical lift; deals no damage.
 */
object HornetSwarmAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val r = optD(ctx.params, "radius", 5.0)
        val scope = scope(ctx.params, "affects", AffectScope.ALL)
        // Picks the entity nearest the player. With no candidate, nothing happens and false is
        // returned.
        val target = collectTargets(ctx.world, ctx.player.position(), r, ctx.player, scope)
            .minByOrNull { it.position().distanceTo(ctx.player.position()) }
            ?: return false
        val push = Vec3(target.x - ctx.player.x, 0.0, target.z - ctx.player.z)
        // A target almost straight above or below the player has no usable horizontal direction,
        // so it is not pushed, but particles still play.
        if (push.length() > 0.05) {
            val dir = push.normalize()
            target.push(dir.x * 0.2, 0.1, dir.z * 0.2)
            // Marks the velocity change so it is sent to clients.
            target.hurtMarked = true
        }
        ctx.world.sendParticles(
            ParticleTypes.CRIT,
            target.x, target.y + 1.0, target.z,
            8, 0.3, 0.4, 0.3, 0.1
        )
        return true
    }
}

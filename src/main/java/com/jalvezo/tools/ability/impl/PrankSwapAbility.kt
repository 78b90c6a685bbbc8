/*
 * Finds the closest player returned by collectTargets within the configured range and swaps the
 * two players' positions. Portal particles appear at both former positions, and one teleport sound
 * plays at the caller's origin.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Prank Swap — swaps positions between the activating player and the nearest other player in
 * range. Returns false without moving anyone if no player is in range.
 */
object PrankSwapAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val range = optD(p, "range", 8.0)
        val player = ctx.player
        val world = ctx.world

        val origin = player.position()
        // Only ServerPlayer results are kept; on a tie in distance the first match wins, and an
        // empty list ends the ability with false before anyone moves.
        val target = collectTargets(world, origin, range, player, AffectScope.PLAYERS)
            .filterIsInstance<ServerPlayer>()
            .minByOrNull { it.position().distanceTo(player.position()) }
            ?: return false

        val targetOrigin = target.position()
        player.teleportTo(targetOrigin.x, targetOrigin.y, targetOrigin.z)
        // origin and targetOrigin were both captured before either teleport, so this second move
        // still uses the caller's starting spot.
        target.teleportTo(origin.x, origin.y, origin.z)

        world.sendParticles(ParticleTypes.PORTAL, origin.x, origin.y + 1.0, origin.z, 20, 0.3, 0.5, 0.3, 0.1)
        world.sendParticles(ParticleTypes.PORTAL, targetOrigin.x, targetOrigin.y + 1.0, targetOrigin.z, 20, 0.3, 0.5, 0.3, 0.1)
        world.playSound(null, origin.x, origin.y, origin.z,
            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.0f)
        return true
    }
}

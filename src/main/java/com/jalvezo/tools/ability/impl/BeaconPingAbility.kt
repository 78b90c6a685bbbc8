package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Emits a vertical column of end-rod particles upward from the caster
 * and plays a bell sound at the same time.
 *
 * Config:
 * - height       (default 16.0) vertical range for the column
 */
object BeaconPingAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val height = optD(ctx.params, "height", 16.0)
        val player = ctx.player
        val world = ctx.world
        // Particles are 0.5 blocks apart, so steps is height×2; for example, 16 gives 32. The
        // clamp limits the column to 1–40 blocks.
        val steps = (height * 2).toInt().coerceIn(2, 80)
        // The range is inclusive, so steps+1 particles are sent, from feet level upward.
        for (i in 0..steps) {
            val y = player.y + i * 0.5
            world.sendParticles(
                ParticleTypes.END_ROD,
                player.x, y, player.z,
                1, 0.02, 0.0, 0.02, 0.0
            )
        }
        world.playSound(null, player.x, player.y, player.z,
            SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f)
        return true
    }
}

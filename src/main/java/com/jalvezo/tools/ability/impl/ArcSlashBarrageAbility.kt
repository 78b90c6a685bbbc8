package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.particles.PowerParticleOption

/**
 * Arc's slash barrage: ten slashes at fixed roll offsets, built on [SlashBarrage].
 */
object ArcSlashBarrageAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // Every cast reuses the same DEFAULTS instance, which is built once when the object
        // initializes.
        return SlashBarrage.begin(ctx, DEFAULTS, false)
    }

    private val DEFAULTS: SlashBarrage.Defaults = run {
        // Ten roll entries, one per slash, in the order listed rather than sorted by angle.
        val rolls = listOf(0.0, 45.0, 90.0, -45.0, 30.0, -30.0, 15.0, -15.0, 60.0, -60.0)
        val bursts = listOf(
            SlashBarrage.Burst(ParticleTypes.WITCH, 10, 0.1, 0.1, 0.0),
            SlashBarrage.Burst(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0f), 5, 0.05, 0.05, 0.01),
            SlashBarrage.Burst(ParticleTypes.ELECTRIC_SPARK, 2, 0.1, 0.1, 0.0)
        )
        // Arguments are positional, so their order must match the SlashBarrage.Defaults
        // constructor.
        SlashBarrage.Defaults(
            rolls,
            8,
            3,
            "&d&lYou're in my way...",
            "minecraft:block.respawn_anchor.charge",
            2.0f,
            0.5f,
            bursts,
            SlashBarrage.BurstMode.ALL,
            AffectScope.ALL,
            true,
            25.0f
        )
    }
}

/*
 * Gives a fifteen-slash storm by handing a fixed defaults set to SlashBarrage.begin with the third
 * argument true, where the barrage ability passes false.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.particles.PowerParticleOption

/**
 * Arc's slash storm: fifteen slashes fanning out in 18° steps, built on [SlashBarrage].
 */
object ArcSlashStormAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        return SlashBarrage.begin(ctx, DEFAULTS, true)
    }

    /** 15 roll entries, alternating sides in 18° steps. */
    private val DEFAULTS: SlashBarrage.Defaults = run {
        // Each nonzero angle appears with its negative right after it, so seven pairs plus the
        // single 0.0 make fifteen entries, reaching 126° at most.
        val rolls = listOf(
            0.0, 18.0, -18.0,
            36.0, -36.0,
            54.0, -54.0,
            72.0, -72.0,
            90.0, -90.0,
            108.0, -108.0,
            126.0, -126.0
        )
        // These are the same three particle types as the barrage ability, with eight witch and
        // three spark particles instead of ten and two.
        val bursts = listOf(
            SlashBarrage.Burst(ParticleTypes.WITCH, 8, 0.1, 0.1, 0.0),
            SlashBarrage.Burst(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0f), 5, 0.05, 0.05, 0.01),
            SlashBarrage.Burst(ParticleTypes.ELECTRIC_SPARK, 3, 0.08, 0.08, 0.0)
        )
        // Compared with the barrage defaults, this passes CYCLE instead of ALL, and false with
        // 0.0f where that one passes true with 25.0f.
        SlashBarrage.Defaults(
            rolls,
            20,
            2,
            "&d&lIm tired of you",
            "minecraft:block.respawn_anchor.charge",
            1.8f,
            0.6f,
            bursts,
            SlashBarrage.BurstMode.CYCLE,
            AffectScope.ALL,
            false,
            0.0f
        )
    }
}

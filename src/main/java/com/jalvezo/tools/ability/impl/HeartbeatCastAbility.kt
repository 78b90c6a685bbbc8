/*
 * Decides whether a cast lands on a beat by comparing the world's game time with a repeating
 * interval. An on-beat cast multiplies the area damage, heals the caster and shows a bright
 * message and note burst. An off-beat cast deals base damage and shows how many ticks it missed
 * by. Damage goes to every target collectTargets returns around the player, using a magic damage
 * source credited to the player.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Timing-based cast. If the game time is within tolerance ticks of a
 * beatInterval-tick beat, it's an on-beat cast: deals
 * onBeatMultiplier × damage and heals the caster by onBeatHeal.
 * Otherwise it deals the base damage.
 */
object HeartbeatCastAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // Keeping the interval at 4 ticks or more means the modulo below never divides by zero.
        val beatInterval = p.optI("beatInterval", 20).coerceAtLeast(4)
        val tolerance = p.optI("tolerance", 3).coerceAtLeast(0)
        val onBeatMult = p.optF("onBeatMultiplier", 2.5f)
        val baseDamage = p.optF("damage", 6f)
        val radius = p.optD("radius", 4.0)
        val affects = scope(p, "affects", AffectScope.MOBS)

        // The distance is taken to the nearest beat, before or after. With interval 20 and
        // gameTime 1037, phase is 17 and the distance is min(17, 3) = 3, which is on beat at
        // tolerance 3; phase 10 gives a distance of 10, which is off beat.
        val phase = (world.gameTime % beatInterval).toInt()
        val distanceFromBeat = minOf(phase, beatInterval - phase)
        val onBeat = distanceFromBeat <= tolerance

        // With the defaults, an on-beat cast deals 6 × 2.5 = 15 and an off-beat cast deals 6.
        val damage = if (onBeat) baseDamage * onBeatMult else baseDamage

        // A non-positive damage value skips target collection entirely, but the beat feedback and
        // heal below still run.
        if (damage > 0f) {
            // The player is passed as both the direct and the causing entity of the magic damage.
            val src = world.damageSources().indirectMagic(player, player)
            val center = player.position()
            for (t in collectTargets(world, center, radius, player, affects)) {
                t.hurtServer(world, src, damage)
            }
        }

        if (onBeat) {
            // onBeatHeal is read only on a beat; a value of zero or less turns the heal off.
            val onBeatHeal = p.optF("onBeatHeal", 2f)
            if (onBeatHeal > 0f) player.heal(onBeatHeal)
            // Passing true sends the message to the action bar; %.1f shows the multiplier as, for
            // example, ×2.5.
            player.displayClientMessage(
                TextParser.parse(String.format("&a&l♪ ON BEAT! &7×%.1f", onBeatMult)),
                true,
            )
            // Visual: bright note burst + sound.
            world.sendParticles(ParticleTypes.NOTE,
                player.x, player.y + 1.2, player.z, 16, 0.6, 0.4, 0.6, 1.0)
            world.playSound(null, player.x, player.y, player.z,
                SoundEvents.NOTE_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 2f)
        } else {
            // Shows the tick distance to the nearest beat, for example "off-beat (±7t)".
            player.displayClientMessage(
                TextParser.parse("&7off-beat (±${distanceFromBeat}t)"),
                true,
            )
            world.sendParticles(ParticleTypes.NOTE,
                player.x, player.y + 1.0, player.z, 4, 0.3, 0.2, 0.3, 0.2)
            world.playSound(null, player.x, player.y, player.z,
                SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS, 0.7f, 0.6f)
        }
        return true
    }
}

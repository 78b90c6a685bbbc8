package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.phys.Vec3

/**
 * Phase Shade.
 *
 * Press (first): phase forward up to [distance] blocks (wall-safe), leaving a shade marker where
 * you stood. The marker lasts [windowTicks] and shows a faint particle trail.
 *
 * Press again (within the window, same dimension): teleport back to the shade with a matching
 * burst and gain a short [MobEffects.RESISTANCE] safety window.
 * Expiry is lazy: a stale entry in [AbilityState.shades] is ignored and replaced on the next press.
 */
object PhaseShadeAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        val particle = optParticle(p, "particle", ParticleTypes.SOUL)
        val now = world.gameTime

        val existing = AbilityState.shades[player.uuid]
        // An expired entry, or one from another dimension, falls through to a fresh blink that
        // overwrites it.
        if (existing != null && now < existing.expiry && existing.dimension == world.dimension()) {
            // The entry is removed before teleporting so a third press blinks again and the trail
            // task stops drawing.
            AbilityState.shades.remove(player.uuid)
            // burst where the player is currently standing
            burst(world, player.position().add(0.0, 1.0, 0.0), particle)
            player.teleportTo(existing.x, existing.y, existing.z)
            burst(world, Vec3(existing.x, existing.y + 1.0, existing.z), particle)
            val resistTicks = optI(p, "recallResistance", 30)
            if (resistTicks > 0) {
                // Resistance V blocks all damage. The two false flags make the effect non-ambient
                // and hide its particles.
                player.addEffect(MobEffectInstance(MobEffects.RESISTANCE, resistTicks, 4, false, false))
            }
            world.playSound(
                null, existing.x, existing.y, existing.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.4f,
            )
            return true
        }

        val from = player.position()
        val destination = safeBlink(world, player, optD(p, "distance", 6.0))
        // Clamped to 20–600 ticks, or 1 to 30 seconds. The same value sets how long the trail
        // runs.
        val windowTicks = optI(p, "windowTicks", 100).coerceIn(20, 600)
        // Stores where the player stood before the blink, with expiry as absolute game time: now
        // 1000 plus 100 gives 1100.
        AbilityState.shades[player.uuid] = AbilityState.ShadeEntry(from.x, from.y, from.z, world.dimension(), now + windowTicks)

        // burst where the player originally stood
        burst(world, from.add(0.0, 1.0, 0.0), particle)
        player.teleportTo(destination.x, destination.y, destination.z)
        burst(world, destination.add(0.0, 1.0, 0.0), particle)
        world.playSound(
            null, destination.x, destination.y, destination.z,
            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.9f,
        )

        // keep a faint particle trail over the shade's location for the duration of the window
        val playerId = player.uuid
        // Runs every 5 ticks for the window. It looks the entry up each time rather than capturing
        // it, so drawing stops once the shade is recalled.
        ZoneEffects.repeating(windowTicks, 5) {
            val entry = AbilityState.shades[playerId] ?: return@repeating
            world.sendParticles(particle, entry.x, entry.y + 1.0, entry.z, 3, 0.15, 0.5, 0.15, 0.0)
        }
        return true
    }

    private fun burst(world: ServerLevel, at: Vec3, particle: ParticleOptions) {
        repeat(20) {
            world.sendParticles(
                particle,
                at.x + (Math.random() - 0.5),
                at.y + Math.random() * 1.2,
                at.z + (Math.random() - 0.5),
                1, 0.0, 0.0, 0.0, 0.0,
            )
        }
    }

    /** Steps forward in small increments, stops before entering a wall, and returns the furthest spot with solid ground below. */
    private fun safeBlink(world: ServerLevel, player: ServerPlayer, maxDistance: Double): Vec3 {
        val dir = player.lookAngle.normalize()
        var traveled = 0.0
        var destination = player.position()
        // Same stepping as the dash: 0.5-block steps at constant height, returning the current
        // position if no spot qualifies.
        while (traveled < maxDistance) {
            traveled += 0.5
            val candidate = player.position().add(dir.x * traveled, 0.0, dir.z * traveled)
            val bp = BlockPos.containing(candidate)
            val footBlocked = !world.getBlockState(bp).getCollisionShape(world, bp).isEmpty
            val headBlocked = !world.getBlockState(bp.above()).getCollisionShape(world, bp.above()).isEmpty
            if (footBlocked || headBlocked) break
            val belowSolid = !world.getBlockState(bp.below()).getCollisionShape(world, bp.below()).isEmpty
            if (belowSolid) destination = Vec3(bp.x + 0.5, bp.y.toDouble(), bp.z + 0.5)
        }
        return destination
    }
}

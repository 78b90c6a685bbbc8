/*
 * Moves the player horizontally along their look direction to the furthest sampled spot that is
 * free at foot and head height and has solid ground below, stopping at the first blocked sample.
 * Particle bursts mark both ends. The player then gets Resistance for the configured ticks, and a
 * teleport sound plays at the arrival point. All tuning comes from the context parameters, with
 * defaults. The dash always reports success, even when no spot qualified and the player is
 * teleported onto their own position.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.phys.Vec3

/**
 * Phase Dash — instant forward dash of up to [distance] blocks, stopping before walls.
 * After teleporting, grants brief [MobEffects.RESISTANCE] immunity.
 */
object PhaseDashAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val dist = optD(p, "distance", 5.0)
        val immunityTicks = optI(p, "immunity", 10)
        val particle = optParticle(p, "particle", ParticleTypes.PORTAL)
        val player = ctx.player
        val world = ctx.world

        // Walk forward in small steps looking for the furthest reachable air space
        val dir = player.lookAngle.normalize()
        var traveled = 0.0
        var destination = player.position()
        while (traveled < dist) {
            // Samples are taken every 0.5 blocks, so the default 5.0 gives ten samples at 0.5, 1.0
            // … 5.0. Only x and z of the unit look vector are used, so at 60° pitch each step
            // moves just 0.25 blocks sideways.
            traveled += 0.5
            val candidate = player.position().add(
                dir.x * traveled, 0.0, dir.z * traveled
            )
            val bp = BlockPos.containing(candidate)
            // Clear if the block at this position and the one above are non-solid
            val footOk = world.getBlockState(bp).getCollisionShape(world, bp).isEmpty
            val headOk = world.getBlockState(bp.above()).getCollisionShape(world, bp.above()).isEmpty
            if (!footOk || !headOk) break
            // Only positions with solid ground directly below count as a destination
            val belowOk = world.getBlockState(bp.below()).getCollisionShape(world, bp.below()).isEmpty
            // The destination snaps to the block centre at the block's floor height; samples over
            // a drop are passed through but not kept as a destination.
            if (!belowOk) destination = Vec3(bp.x + 0.5, bp.y.toDouble(), bp.z + 0.5)
        }

        val from = player.position().add(0.0, 1.0, 0.0)
        emitBurst(world, from, particle)
        player.teleportTo(destination.x, destination.y, destination.z)
        if (immunityTicks > 0) {
            // Amplifier 4 is Resistance V.
            player.addEffect(MobEffectInstance(MobEffects.RESISTANCE, immunityTicks, 4))
        }
        val to = destination.add(0.0, 1.0, 0.0)
        emitBurst(world, to, particle)
        world.playSound(null, destination.x, destination.y, destination.z,
            SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.2f)
        return true
    }

    private fun emitBurst(world: ServerLevel, at: Vec3, particle: ParticleOptions) {
        repeat(24) {
            world.sendParticles(
                particle,
                at.x + (Math.random() - 0.5),
                at.y + Math.random() * 1.4,
                at.z + (Math.random() - 0.5),
                1, 0.0, 0.0, 0.0, 0.0,
            )
        }
    }
}

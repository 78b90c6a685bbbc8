/*
 * Drops a fiery impact where the caster's gaze first meets a solid block, or at full range if none
 * is hit, then damages and ignites the targets around that point. A simple step-wise ray march
 * picks the spot, collectTargets with the configured scope picks who is hit, and particles and two
 * sounds mark the impact. The cast always reports success, even when nothing is hit.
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
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

object MeteorStrikeAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val range = ctx.params.optD("range", 24.0)
        val radius = ctx.params.optD("radius", 4.0)
        val damage = ctx.params.optF("damage", 8.0f)
        val igniteSec = ctx.params.optI("igniteSeconds", 5)
        val affects = ctx.params.scope("affects", AffectScope.ALL)
        val caster = ctx.player
        val level = ctx.world

        // The eye point is rebuilt from position plus eye height so the ray starts where the
        // player looks from.
        val eye = caster.position().add(0.0, caster.eyeHeight.toDouble(), 0.0)
        val look = caster.lookAngle.normalize()
        // This full-range point is kept when the march finds no block.
        var target = eye.add(look.scale(range))
        var t = 1.0
        // Samples every 0.5 blocks from 1.0 up to just under range; with range 24 the last sample
        // is 23.5. The first sample whose block has a non-empty collision shape becomes the impact
        // point, so grass or air is passed through.
        while (t < range) {
            val sample = eye.add(look.scale(t))
            val pos = BlockPos.containing(sample)
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty) {
                target = sample
                break
            }
            t += 0.5
        }

        val src = level.damageSources().magic()
        // Every target gets magic damage and then is set on fire for igniteSeconds.
        for (f in level.collectTargets(target, radius, caster, affects)) {
            f.hurtServer(level, src, damage)
            f.igniteForSeconds(igniteSec.toFloat())
        }
        // Flame bursts scattered around the impact point
        for (i in 0..4) {
            // Five flame bursts land within ±radius/2 horizontally and up to 2 blocks above the
            // impact point.
            level.sendParticles(ParticleTypes.FLAME, target.x + (Math.random() - 0.5) * radius, target.y + Math.random() * 2.0, target.z + (Math.random() - 0.5) * radius, 8, 0.3, 0.4, 0.3, 0.08)
        }
        level.sendParticles(ParticleTypes.EXPLOSION, target.x, target.y + 0.5, target.z, 1, 0.0, 0.0, 0.0, 0.0)
        level.playSound(null, target.x, target.y, target.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2f, 0.5f)
        level.playSound(null, target.x, target.y, target.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.3f)
        return true
    }
}

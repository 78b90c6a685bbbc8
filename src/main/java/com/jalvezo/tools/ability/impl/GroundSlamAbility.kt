/*
 * Makes the caster hop upward and draws a flame ring at the slam radius right away. It then hands
 * a block to ZoneEffects.schedule with the windup value. If the player is still alive when that
 * block runs, it damages and knocks back each target that collectTargets returns, then draws a
 * crit burst and plays an anvil sound. The slam center is read inside the block, so moving during
 * the windup moves the impact point.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3
import kotlin.math.cos
import kotlin.math.sin

object GroundSlamAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val windup = ctx.params.optI("windup", 10)
        val radius = ctx.params.optD("radius", 4.0)
        val dmg = ctx.params.optF("damage", 6f)
        val knockback = ctx.params.optD("knockback", 1.0)
        val hop = ctx.params.optD("hop", 0.45)
        val affects = scope(ctx.params, "affects", AffectScope.MOBS)

        val p = ctx.player
        val world = ctx.world
        // Upward hop, then slam.
        p.push(0.0, hop, 0.0)
        // Setting hurtMarked after push makes the server send the new velocity to the client, so
        // the hop is visible.
        p.hurtMarked = true
        for (i in 0 until 24) {
            // Each particle sits i/24 of a full turn around the player; for example, i = 6 gives
            // π/2, which puts it on the +z side.
            val ang = i / 24.0 * Math.PI * 2
            world.sendParticles(ParticleTypes.FLAME,
                p.x + cos(ang) * radius, p.y + 0.2, p.z + sin(ang) * radius,
                1, 0.0, 0.0, 0.0, 0.0)
        }
        ZoneEffects.schedule(windup) {
            // If the caster dies during the windup, the whole slam is skipped: no damage,
            // particles or sound.
            if (!p.isAlive) return@schedule
            val center = p.position()
            val src = world.damageSources().playerAttack(p)
            for (t in collectTargets(world, center, radius, p, affects)) {
                t.hurtServer(world, src, dmg)
                val d = Vec3(t.x - center.x, 0.0, t.z - center.z)
                // A target within 0.05 blocks horizontally of the center has no usable direction,
                // so it takes damage but no push. Every other target gets a fixed 0.5 upward lift
                // whatever the knockback value.
                if (d.length() > 0.05) {
                    val n = d.normalize()
                    t.push(n.x * knockback, 0.5, n.z * knockback)
                    t.hurtMarked = true
                }
            }
            for (i in 0 until 48) {
                val ang = i / 48.0 * Math.PI * 2
                // i % 3 cycles through 0, 1 and 2, so the particles alternate between rings at
                // 0.4, 0.7 and 1.0 of the radius; with radius 4.0 those are 1.6, 2.8 and 4.0
                // blocks.
                val rr = radius * (0.4 + (i % 3) * 0.3)
                world.sendParticles(ParticleTypes.CRIT,
                    center.x + cos(ang) * rr, center.y + 0.2, center.z + sin(ang) * rr,
                    1, 0.0, 0.0, 0.0, 0.0)
            }
            world.playSound(null, center.x, center.y, center.z,
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.9f, 0.7f)
        }
        return true
    }
}

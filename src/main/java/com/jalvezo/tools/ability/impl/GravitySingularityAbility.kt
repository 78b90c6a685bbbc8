/*
 * Derives a charge fraction t from damageAmount and uses it to scale the radius, pull, damage,
 * self damage and sound pitch. It then registers two ZoneEffects jobs: a repeating one that pulls
 * targets and draws the ring, and a one-shot collapse after duration ticks. The self damage and
 * the cast sound happen at once, during execute.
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
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.ability.scope
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3
import kotlin.math.cos
import kotlin.math.sin

/**
 * Opens a pull zone in front of the player, scaled by charge
 * ([AbilityContext.damageAmount] relative to the maximum charge ticks): heavier
 * charges widen the field and pull harder. When the zone ends it collapses,
 * damaging targets near the center.
 */
object GravitySingularityAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // Raising this to at least 1 keeps the division below from dividing by zero.
        val maxCharge = optI(p, "maxChargeTicks", 40).coerceAtLeast(1)
        // Example: damageAmount 20 with maxChargeTicks 40 gives t = 0.5. Amounts above the maximum
        // clamp to 1.
        val t = (ctx.damageAmount.toDouble() / maxCharge).coerceIn(0.0, 1.0)

        // With the defaults and t = 0.5, the radius is 3 + (8 - 3) * 0.5 = 5.5.
        val radius = optD(p, "minRadius", 3.0) + (optD(p, "maxRadius", 8.0) - optD(p, "minRadius", 3.0)) * t
        // The pull never falls below 40% of pullStrength: 0.22 at t = 0 and the full 0.55 at t =
        // 1.
        val pull = optD(p, "pullStrength", 0.55) * (0.4 + 0.6 * t)
        val duration = optI(p, "duration", 40).coerceAtLeast(4)
        val period = optI(p, "period", 4).coerceAtLeast(1)
        // Damage and selfDamage scale linearly with t, so an uncharged cast (t = 0) deals none and
        // the later > 0 checks skip both.
        val damage = optF(p, "damage", 8f) * t.toFloat()
        val selfDamage = optF(p, "selfDamage", 0f) * t.toFloat()
        val scope = scope(p, "affects", AffectScope.MOBS)
        val range = optD(p, "range", 4.0)
        val ring = optParticle(p, "particle", ParticleTypes.PORTAL)

        val look = player.lookAngle
        // The center follows the full look vector, including its vertical part, so looking up or
        // down raises or lowers the zone.
        val center = Vec3(
            player.x + look.x * range,
            player.y + look.y * range,
            player.z + look.z * range
        )

        ZoneEffects.repeating(duration, period) {
            // Skips this pulse while the caster is not alive.
            if (!player.isAlive) return@repeating
            for (e in collectTargets(world, center, radius, player, scope)) {
                val d = center.subtract(e.position())
                // Entities within 0.4 blocks of the center are not pushed, so a vector near zero
                // length is never normalized.
                if (d.length() > 0.4) {
                    val v = d.normalize().scale(pull)
                    // Vertical pull is damped to 20%, so targets are drawn mostly sideways.
                    e.push(v.x, v.y * 0.2, v.z)
                    e.hurtMarked = true
                }
            }
            for (i in 0 until 24) {
                // 24 evenly spaced angles, 15 degrees apart, mark the edge of the zone.
                val a = i / 24.0 * Math.PI * 2
                world.sendParticles(ring, center.x + cos(a) * radius, center.y + 0.3, center.z + sin(a) * radius, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }

        // The collapse runs once after duration ticks, using the values captured at cast time and
        // 60% of the radius, e.g. 3.3 blocks for a 5.5 radius.
        ZoneEffects.schedule(duration) {
            world.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.4, center.z, 1, 0.0, 0.0, 0.0, 0.0)
            if (damage > 0f) {
                val src = world.damageSources().indirectMagic(player, player)
                for (e in collectTargets(world, center, radius * 0.6, player, scope)) {
                    e.hurtServer(world, src, damage)
                }
            }
        }

        if (selfDamage > 0f) {
            // Clearing invulnerableTime lets the self damage land even if the player was hit
            // moments ago.
            player.invulnerableTime = 0
            player.hurtServer(world, world.damageSources().magic(), selfDamage)
        }

        // Pitch rises from 0.6 when uncharged to 1.0 at full charge.
        world.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.9f, (0.6 + 0.4 * t).toFloat())
        return true
    }
}

/*
 * Lets a player lay a damaging and healing beam with two casts. The first call stores an Anchor
 * for that player in `pending`. A later call reads the anchor, removes it, checks the length and
 * hands both ends to `startLine`. `startLine` schedules a repeated tick through
 * `ZoneEffects.repeating` that draws particles and hit-tests entities with `distToSeg`.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.util.TextParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Line of force between two points. The first cast anchors one end at the target
 * position (or the surface the player aims at); a second cast within `armWindow`
 * ticks in the same dimension sets the far end and draws a beam lasting `duration`
 * ticks. Every `period` ticks the beam hurts non-player living entities within
 * [lineRadius] of the segment and heals players there.
 */
object LeyLineAbility : Ability {

    /**
     * Holds at most one anchor per player UUID. A first cast overwrites the entry and a completing
     * cast removes it. An expired entry stays until that player casts again.
     */
    private val pending = ConcurrentHashMap<UUID, Anchor>()

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        val now = world.gameTime

        // An explicit target wins; otherwise the ray runs up to `range` (default 24). If it hits
        // nothing, the far point of the ray is used.
        val aim = ctx.targetPos ?: raycast(world, player, p.optD("range", 24.0))

        val prior = pending[player.uuid]
        // A new anchor is laid when none exists, when it has expired or when it is in another
        // dimension. Example: anchored at tick 1000 with armWindow 100, a cast at tick 1100 starts
        // over rather than completing.
        if (prior == null || now >= prior.expiry || prior.dim != world.dimension()) {
            pending[player.uuid] = Anchor(aim, world.dimension(), now + p.optI("armWindow", 100))
            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, aim.x, aim.y + 0.3, aim.z, 12, 0.2, 0.3, 0.2, 0.0)
            player.displayClientMessage(TextParser.parse("&bLey anchor set — cast again for the far end."), true)
            world.playSound(null, aim.x, aim.y, aim.z, SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.PLAYERS, 0.8f, 1.4f)
            return true
        }
        // Removed before the length check, so a failed second cast also discards the anchor and
        // the next cast starts a new one.
        pending.remove(player.uuid)

        val maxLen = p.optD("maxLength", 24.0)
        // Example: anchor at (0,64,0) and aim at (30,64,0) gives length 30 > 24, so nothing is
        // drawn and the cast reports failure.
        if (prior.pos.distanceTo(aim) > maxLen) {
            player.displayClientMessage(TextParser.parse("&cThe ley-line would stretch too far."), true)
            return false
        }

        startLine(ctx, prior.pos, aim)
        return true
    }

    private fun startLine(ctx: AbilityContext, a: Vec3, b: Vec3) {
        val p = ctx.params
        val world = ctx.world
        val player = ctx.player

        val duration = p.optI("duration", 100)
        // Kept at 2 or more, so effects never fire on every tick.
        val period = p.optI("period", 10).coerceAtLeast(2)
        val lineRadius = p.optD("lineRadius", 1.5)
        val damage = p.optF("damage", 4f)
        val heal = p.optF("heal", 2f)

        ZoneEffects.repeating(duration, period) {
            // Particle stitch along a→b.
            val steps = (a.distanceTo(b) / 0.5).toInt().coerceIn(2, 200)
            for (i in 0..steps) {
                val t = i.toDouble() / steps
                val pt = a.lerp(b, t)
                world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pt.x, pt.y + 0.3, pt.z,
                    1, 0.0, 0.0, 0.0, 0.0)
            }
            // Hit-test living entities near the segment.
            val box = AABB(a.x, a.y, a.z, b.x, b.y, b.z).inflate(lineRadius + 1.0)
            for (e in world.getEntitiesOfClass(LivingEntity::class.java, box) { it.isAlive && it != player }) {
                // Distance is measured from the entity's mid-height, not its feet.
                val pos = e.position().add(0.0, e.bbHeight * 0.5, 0.0)
                if (distToSeg(pos, a, b) > lineRadius) continue
                // Any other player on the line is healed, and the caster is excluded by the filter
                // above.
                if (e is Player) {
                    if (heal > 0f) e.heal(heal)
                } else {
                    if (damage > 0f) e.hurtServer(world, world.damageSources().magic(), damage)
                }
            }
        }
        world.playSound(null, player.x, player.y, player.z,
            SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.8f, 1.2f)
    }

    private fun raycast(world: ServerLevel, player: ServerPlayer, range: Double): Vec3 {
        val from = player.eyePosition
        val look = player.lookAngle
        val to = from.add(look.normalize().scale(range))
        val ctxClip = ClipContext(from, to,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player)
        return world.clip(ctxClip).location
    }

    private fun distToSeg(pt: Vec3, a: Vec3, b: Vec3): Double {
        val ab = b.subtract(a)
        val abLen2 = ab.lengthSqr()
        // For a near-zero-length segment, projection would divide by almost nothing, so plain
        // point distance is used.
        if (abLen2 < 1.0e-6) return pt.distanceTo(a)
        // Clamping keeps the projection on the segment. Example: a=(0,0,0), b=(10,0,0),
        // pt=(12,3,0) gives t=1.2, clamped to 1, so proj=b and the distance is √13 ≈ 3.6.
        val t = (pt.subtract(a).dot(ab) / abLen2).coerceIn(0.0, 1.0)
        val proj = a.add(ab.scale(t))
        return pt.distanceTo(proj)
    }

    /**
     * `expiry` is an absolute game time, compared with `>=` in `execute`.
     */
    private class Anchor(val pos: Vec3, val dim: ResourceKey<Level>, val expiry: Long)
}

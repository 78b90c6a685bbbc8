/*
 * Sends a line of bolts walking forward along the caster's horizontal facing, one bolt per
 * interval. execute fixes the start point and direction at cast time and adds a Ray to a shared
 * list. Each tick call runs step on every Ray: on interval ticks it drops the next bolt one step
 * further out, snaps it to the ground and plays its sound. A Ray is dropped once all bolts are
 * placed or once its owner is removed or has changed level.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.ability.scope
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.phys.Vec3

/**
 * 长线闪电束:沿施放时的水平面向,从玩家位置起每隔 stepDistance 落一道雷,直到 range。
 * - 方向锁定施放时的水平面向(不追转头);每 boltInterval tick 落一道,落点用 groundAt 贴地。
 * - 每道雷交给 strikeBolt(cosmetic、damage、aoeRadius、affects),各自带一记劈雷音效。
 */
object LightningRayAbility : Ability {

    /**
     * index is the number of bolts already placed; tick counts step calls.
     */
    private class Ray(
        val world: ServerLevel,
        val owner: ServerPlayer,
        val origin: Vec3,
        val dir: Vec3,
        val step: Double,
        val bolts: Int,
        val boltInterval: Int,
        val damage: Float,
        val aoeRadius: Double,
        val cosmetic: Boolean,
        val affects: AffectScope,
        val boltParticle: ParticleOptions,
        val strikeSound: SoundEvent?,
        val strikeVolume: Float,
        val strikePitch: Float,
        var tick: Int = 0,
        var index: Int = 0,
    )

    /**
     * Shared queue, locked on itself by tick, clear and execute.
     */
    private val rays = mutableListOf<Ray>()

    fun tick() {
        synchronized(rays) { rays.removeIf { !it.step() } }
    }

    fun clear() = synchronized(rays) { rays.clear() }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        val look = player.lookAngle
        val flat = Vec3(look.x, 0.0, look.z)
        // Looking almost straight up or down leaves no usable heading, so the cast fails and
        // nothing is queued.
        if (flat.length() < 0.01) return false
        val dir = flat.normalize()

        val range = optD(p, "range", 16.0).coerceIn(2.0, 96.0)
        val step = optD(p, "stepDistance", 2.0).coerceIn(0.5, 8.0)
        // The origin is the position at cast time, so later movement does not shift the line.
        synchronized(rays) { rays.add(Ray(
            world, player, player.position(), dir,
            step,
            (range / step).toInt().coerceAtLeast(1),
            optI(p, "boltInterval", 4).coerceAtLeast(1),
            optF(p, "damage", 5.0f),
            optD(p, "aoeRadius", 2.0).coerceIn(0.0, 16.0),
            optB(p, "cosmetic", true),
            scope(p, "affects", AffectScope.ALL),
            optParticle(p, "boltParticle", ParticleTypes.ELECTRIC_SPARK),
            lightningSound(optSl(p, "strikeSound", "minecraft:entity.lightning_bolt.impact")),
            optF(p, "strikeSoundVolume", 0.7f),
            optF(p, "strikeSoundPitch", 1.0f),
        )) }
        // Success only means the ray was queued.
        return true
    }

    private fun Ray.step(): Boolean {
        if (owner.isRemoved || owner.level() != world) return false
        // tick starts at 0, so the first bolt lands on the first call; with interval 4, eight
        // bolts land on ticks 0, 4, ... 28.
        if (tick % boltInterval == 0) {
            // The first bolt is one step ahead of the caster, not at their feet.
            val d = step * (index + 1)
            val spot = groundAt(world, owner, origin.add(dir.x * d, 0.0, dir.z * d))
            strikeBolt(world, owner, spot, cosmetic, damage, aoeRadius, affects, boltParticle)
            strikeSound?.let {
                world.playSound(null, spot.x, spot.y, spot.z, it, SoundSource.PLAYERS,
                    strikeVolume, strikePitch)
            }
            index++
        }
        // Counted after the check so that interval ticks are 0, n, 2n, and so on.
        tick++
        return index < bolts
    }
}

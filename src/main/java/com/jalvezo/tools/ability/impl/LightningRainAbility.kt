/*
 * Queues a delayed lightning barrage on a target point and plays it out one step per tick call.
 * execute finds the centre, plays the cast sound, turns the params into a wave schedule and adds a
 * Rain to a shared list. Each tick call runs step on every queued Rain: it first draws a shrinking
 * marker ring until the delay has passed, then fires every wave that is due as bolts scattered
 * inside the radius. A Rain is dropped once all its waves have fired, or once its owner is removed
 * or is in a different level.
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
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.Vec3
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 召雷:在目标地点降下分波落雷,每道落雷带范围伤害。
 * - 落点:ctx.targetPos;为空时沿视线 raycast(targetRange)。
 * - delay:落雷前在落点显示逐渐收拢的圆圈预警;发动时播放 castSound。
 * - 分波:按 [groups](每组 delayTicks 累加 + count)调度,或按 count / waves / waveInterval 平均分波,
 *   每道雷在圆内随机散开。
 * - cosmetic、damage、aoeRadius、affects 交给 strikeBolt 处理。
 */
object LightningRainAbility : Ability {

    /**
     * Per-cast state: tick counts step calls, and fired is the index of the next schedule entry to
     * play.
     */
    private class Rain(
        val world: ServerLevel,
        val owner: ServerPlayer,
        val center: Vec3,
        val radius: Double,
        val delay: Int,
        val schedule: List<Pair<Int, Int>>,   // (触发 tick, 该波落雷数)
        val damage: Float,
        val aoeRadius: Double,
        val cosmetic: Boolean,
        val affects: AffectScope,
        val markerParticle: ParticleOptions,
        val boltParticle: ParticleOptions,
        val strikeSound: SoundEvent?,
        val strikeVolume: Float,
        val strikePitch: Float,
        var tick: Int = 0,
        var fired: Int = 0,
    )

    /**
     * Shared queue; tick, clear and execute all lock on the list itself before touching it.
     */
    private val rains = mutableListOf<Rain>()

    fun tick() {
        /**
         * removeIf drops each Rain whose step returns false, so a finished or orphaned rain leaves
         * the queue in the same call.
         */
        synchronized(rains) { rains.removeIf { !it.step() } }
    }
    fun clear() = synchronized(rains) { rains.clear() }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // When no targetPos is given, the ray runs from the eyes along the look vector for 4 to
        // 128 blocks; on a miss the clip location is the ray's end point.
        val range = optD(p, "targetRange", 40.0).coerceIn(4.0, 128.0)
        val eye = player.eyePosition
        val dir = player.lookAngle.normalize()
        val end = eye.add(dir.scale(range))
        val center = ctx.targetPos ?: world.clip(
            ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        ).location

        // The delay is clamped to 0..200 ticks and also seeds the schedule times, so the first
        // wave lands right after the warning ring ends.
        val delay = optI(p, "delay", 10).coerceIn(0, 200)

        // 发动音效
        lightningSound(optSl(p, "castSound", "minecraft:entity.lightning_bolt.thunder"))?.let {
            world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "castSoundVolume", 0.6f), optF(p, "castSoundPitch", 1.2f))
        }

        synchronized(rains) {
            rains.add(Rain(
                world, player, center,
                optD(p, "radius", 5.0).coerceIn(0.5, 32.0),
                delay, buildSchedule(p, delay),
                optF(p, "damage", 5.0f),
                optD(p, "aoeRadius", 2.5).coerceIn(0.0, 16.0),
                optB(p, "cosmetic", true), scope(p, "affects", AffectScope.ALL),
                optParticle(p, "markerParticle", ParticleTypes.ELECTRIC_SPARK),
                optParticle(p, "boltParticle", ParticleTypes.ELECTRIC_SPARK),
                lightningSound(optSl(p, "strikeSound", "minecraft:entity.lightning_bolt.impact")),
                optF(p, "strikeSoundVolume", 0.7f),
                optF(p, "strikeSoundPitch", 1.0f),
            ))
        }
        // Always reports success; the bolts come later from tick.
        return true
    }

    /** 分波调度:(触发 tick, 落雷数)。默认 count=12,waves 默认等于 count,间隔 8 tick。 */
    private fun buildSchedule(p: JsonObject, delay: Int): List<Pair<Int, Int>> {
        // With groups, times add up from delay, e.g. delay 10 with groups {delayTicks 0,count
        // 3},{delayTicks 5,count 2} gives (10,3),(15,2).
        val out = ArrayList<Pair<Int, Int>>()
        val groups = p.getAsJsonArray("groups")
        if (groups != null && groups.size() > 0) {
            var t = delay
            for (g in groups) {
                val o = g.asJsonObject
                // Negative delayTicks is treated as 0, so entries never go back in time.
                t += optI(o, "delayTicks", 0).coerceAtLeast(0)
                out.add(t to optI(o, "count", 1).coerceAtLeast(1))
            }
            return out
        }
        val count = optI(p, "count", 12).coerceIn(1, 400)
        val waves = optI(p, "waves", count).coerceIn(1, count)
        val interval = optI(p, "waveInterval", 8).coerceAtLeast(1)
        // Ceiling division: count 10 over 6 waves gives 2 per wave.
        val perWave = (count + waves - 1) / waves
        var remaining = count
        var t = delay
        for (w in 0 until waves) {
            // With count 10 over 6 waves, the fifth wave uses the last bolts and the sixth is
            // never added.
            if (remaining <= 0) break
            val n = minOf(perWave, remaining)
            out.add(t to n)
            remaining -= n
            t += interval
        }
        return out
    }

    /**
     * Returns false when the owner is gone or changed level, which removes the Rain with no
     * further bolts.
     */
    private fun Rain.step(): Boolean {
        if (owner.isRemoved || owner.level() != world) return false
        tick++
        if (tick <= delay) {
            // 瞄准阶段:圆圈预警,临近落雷越收越拢
            val shrink = 1.0 + 0.6 * (1.0 - tick.toDouble() / delay.coerceAtLeast(1))
            val n = 16
            for (i in 0 until n) {
                // Each tick turns the 16 points by a further 9 degrees.
                val a = Math.toRadians(360.0 / n * i + tick * 9.0)   // 慢自转
                world.sendParticles(
                    markerParticle,
                    center.x + cos(a) * radius * shrink, center.y + 0.2, center.z + sin(a) * radius * shrink,
                    1, 0.0, 0.05, 0.0, 0.0
                )
            }
            return true
        }
        // 分波落雷:所有已到点的波都在本 tick 落下
        while (fired < schedule.size && schedule[fired].first <= tick) {
            val bolts = schedule[fired].second
            repeat(bolts) {
                val a = Math.random() * Math.PI * 2
                // Taking sqrt of the random value spreads bolts evenly over the disc's area
                // instead of crowding the centre.
                val d = sqrt(Math.random()) * radius
                val spot = groundAt(world, owner, Vec3(center.x + cos(a) * d, center.y, center.z + sin(a) * d))
                strikeBolt(world, owner, spot, cosmetic, damage, aoeRadius, affects, boltParticle)
            }
            // One sound per wave, not per bolt, with the pitch moved at random by up to 0.1 either
            // way.
            strikeSound?.let {
                world.playSound(null, center.x, center.y, center.z, it, SoundSource.PLAYERS,
                    strikeVolume, strikePitch + (Math.random().toFloat() - 0.5f) * 0.2f)
            }
            fired++
        }
        // True while schedule entries remain, so the Rain stays queued until the last wave has
        // fired.
        return fired < schedule.size
    }
}

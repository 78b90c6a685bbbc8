/*
 * Plain-argument forms of the param readers, each passing its first argument on as the receiver of
 * the extension form, plus a receiver form of `collectTargets` on ServerLevel.
 */
package com.jalvezo.tools.ability

import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

// The second call form of helpers declared elsewhere (a separate file keeps their JVM names apart).

fun optI(obj: JsonObject?, key: String, default: Int): Int = obj.optI(key, default)
fun optD(obj: JsonObject?, key: String, default: Double): Double = obj.optD(key, default)
fun optF(obj: JsonObject?, key: String, default: Float): Float = obj.optF(key, default)
fun optB(obj: JsonObject?, key: String, default: Boolean): Boolean = obj.optB(key, default)
fun optParticle(obj: JsonObject?, key: String, default: ParticleOptions): ParticleOptions = obj.optParticle(key, default)
fun scope(obj: JsonObject?, key: String, default: AffectScope): AffectScope = obj.scope(key, default)

/**
 * Passes this level as the first argument; the caster is left out unless `includeCaster` is true.
 */
fun ServerLevel.collectTargets(
    center: Vec3, radius: Double, caster: ServerPlayer, scope: AffectScope, includeCaster: Boolean = false,
): List<LivingEntity> = collectTargets(this, center, radius, caster, scope, includeCaster)

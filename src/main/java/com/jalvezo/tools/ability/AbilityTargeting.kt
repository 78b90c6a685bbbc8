package com.jalvezo.tools.ability

import com.google.gson.JsonObject
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/** Reads an optional [AffectScope] string field, falling back to [default] when absent, null or unparsable. */
fun JsonObject?.scope(key: String, default: AffectScope): AffectScope =
    this?.get(key)?.takeIf { !it.isJsonNull }?.asString?.let { AffectScope.parse(it) } ?: default

/**
 * Raycast-style pick of the nearest living entity the player is looking at within [range], or
 * null if none. The hit test expands each entity's box a little so point/ray contact reads
 * as generous.
 */
fun pickLookedAtLiving(world: ServerLevel, player: ServerPlayer, range: Double): LivingEntity? {
    val eye = player.eyePosition
    // Normalized so that range is measured in blocks.
    val dir = player.lookAngle.normalize()
    val end = eye.add(dir.scale(range))
    // Coarse sweep along the look ray, padded by one block, only gathers candidates. The clip test
    // below decides actual hits.
    val box = player.boundingBox.expandTowards(dir.scale(range)).inflate(1.0)
    var best: LivingEntity? = null
    var bestDist = Double.MAX_VALUE
    for (e in world.getEntitiesOfClass(LivingEntity::class.java, box) { it != player && it.isAlive }) {
        val hit = e.boundingBox.inflate(0.3).clip(eye, end)
        if (hit.isPresent) {
            // Distance to the entry point on the padded box, so the nearest hit wins regardless of
            // list order.
            val d = hit.get().distanceTo(eye)
            if (d < bestDist) {
                bestDist = d; best = e
            }
        }
    }
    return best
}

/**
 * Living entities within [radius] blocks of [center] (3-D) that [scope] allows relative to
 * [caster]. The caster is excluded unless [includeCaster] is set.
 */
fun collectTargets(
    world: ServerLevel,
    center: Vec3,
    radius: Double,
    caster: ServerPlayer,
    scope: AffectScope,
    includeCaster: Boolean = false,
): List<LivingEntity> {
    // ofSize takes full widths, so the radius is doubled. The cube's corners reach past the
    // radius, which is why the filter below trims matches to a true sphere.
    val box = AABB.ofSize(center, radius * 2, radius * 2, radius * 2)
    return world.getEntitiesOfClass(LivingEntity::class.java, box) { e ->
        e.isAlive && (includeCaster || e != caster) &&
                e.position().distanceTo(center) <= radius &&
                scope.matches(caster, e)
    }
}

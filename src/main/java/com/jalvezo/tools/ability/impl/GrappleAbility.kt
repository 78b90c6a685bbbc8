package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * Latches onto a block the player looks at within the configured range and pulls
 * them toward it. A small upward launch is applied first, then a server tick keeps
 * the player sliding in until they reach the anchor, press sneak, or run out of
 * the configured maximum ticks.
 */
object GrappleAbility : Ability {

    /**
     * Per-player grapple state. tick counts steps taken since the latch and is compared against
     * maxTicks.
     */
    private class Hook(
        val world: ServerLevel,
        val owner: ServerPlayer,
        val anchor: Vec3,
        val pullSpeed: Double,
        val releaseDistance: Double,
        val maxTicks: Int,
        val ropeParticle: ParticleOptions,
        var tick: Int = 0
    )

    /**
     * Shared by execute and tick, and only ever touched inside synchronized(hooks).
     */
    private val hooks = ArrayList<Hook>()

    /** World tick: pull each grappling player toward their anchor. */
    fun tick() {
        synchronized(hooks) {
            // The explicit iterator lets finished hooks be removed while walking the list.
            val it = hooks.iterator()
            while (it.hasNext()) {
                if (!step(it.next())) it.remove()
            }
        }
    }

    fun clear() = synchronized(hooks) { hooks.clear() }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // The clip length stays between 4 and 96 blocks whatever the config says.
        val range = optD(p, "range", 24.0).coerceIn(4.0, 96.0)
        val eye = player.eyePosition
        val end = eye.add(player.lookAngle.normalize().scale(range))
        val hit = world.clip(
            ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        )
        // Fluids are ignored. With no block hit, no sound plays, no hook is stored and the call
        // reports failure.
        if (hit.type != HitResult.Type.BLOCK) return false  // nothing to latch onto

        soundById(optS(p, "fireSound", "minecraft:entity.fishing_bobber.throw"))
            ?.let { world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "fireSoundVolume", 1f), optF(p, "fireSoundPitch", 0.8f)) }
        soundById(optS(p, "latchSound", "minecraft:block.chain.place"))
            ?.let { world.playSound(null, hit.location.x, hit.location.y, hit.location.z, it, SoundSource.PLAYERS,
                optF(p, "latchSoundVolume", 1f), optF(p, "latchSoundPitch", 0.8f)) }

        // Small upward boost, then the tick keeps the player moving toward the anchor.
        player.push(0.0, optD(p, "launchBoost", 0.35), 0.0)
        // Flags the velocity change so it is sent to the player's client.
        player.hurtMarked = true

        val anchor = hit.location
        val pullSpeed = optD(p, "pullSpeed", 0.9).coerceIn(0.2, 3.0)
        val release = optD(p, "releaseDistance", 1.5)
        val maxTicks = optI(p, "maxTicks", 60).coerceIn(5, 200)
        val rope = optParticle(p, "ropeParticle", ParticleTypes.CRIT)

        synchronized(hooks) {
            // Matched by identity, so firing again replaces the player's existing grapple.
            hooks.removeIf { it.owner === player }   // one grapple at a time
            hooks.add(Hook(world, player, anchor, pullSpeed, release, maxTicks, rope))
        }
        return true
    }

    /** Advance one hook. Returns false to drop it from the list. */
    private fun step(h: Hook): Boolean {
        val o = h.owner
        // The hook is dropped if the owner is removed, dead or in another level.
        if (o.isRemoved || !o.isAlive || o.level() !== h.world) return false
        h.tick++
        if (h.tick > h.maxTicks) return false
        // A sneak held during the first two ticks does not cancel, so holding sneak when firing
        // doesn't end the grapple at once.
        if (o.isShiftKeyDown && h.tick > 2) return false  // sneak cancels

        // Distance is measured from the middle of the body, not the feet.
        val center = o.position().add(0.0, o.bbHeight * 0.5, 0.0)
        val toAnchor = h.anchor.subtract(center)
        val dist = toAnchor.length()
        if (dist <= h.releaseDistance) {
            o.fallDistance = 0.0          // don't take fall damage from the mid-grapple drop
            return false
        }
        val dir = toAnchor.scale(1.0 / dist)
        // The pull overwrites the velocity every tick instead of adding to it.
        o.deltaMovement = dir.scale(h.pullSpeed)   // hold a steady velocity (replace gravity too)
        o.hurtMarked = true
        o.fallDistance = 0.0

        // About one particle per block. For example, dist 7.8 gives 7 steps and 8 particles (0..7
        // inclusive). The cap of 32 gives at most 33.
        val steps = dist.toInt().coerceIn(1, 32)
        for (i in 0..steps) {
            val f = i.toDouble() / steps
            h.world.sendParticles(h.ropeParticle,
                center.x + toAnchor.x * f, center.y + toAnchor.y * f, center.z + toAnchor.z * f,
                1, 0.0, 0.0, 0.0, 0.0)
        }
        return true
    }

    /**
     * An empty, unparsable or unregistered id yields null, and that sound is skipped.
     */
    private fun soundById(id: String): SoundEvent? {
        if (id.isEmpty()) return null
        val sid = Identifier.tryParse(id) ?: return null
        return BuiltInRegistries.SOUND_EVENT.get(sid).orElse(null)?.let(HolderAccess::value)
    }

    /**
     * Objects, arrays and JSON null fall back to the default.
     */
    private fun optS(json: JsonObject?, key: String, default: String): String =
        (json?.get(key)?.takeIf { it.isJsonPrimitive })?.asString ?: default
}

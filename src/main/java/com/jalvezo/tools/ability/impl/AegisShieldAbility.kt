/*
 * Reads a pool size and lifetime from the ability's JSON params, records a shield for the caster
 * in AbilityState keyed by UUID with an absolute expiry tick, then shows particles and plays an
 * optional configurable sound. Always reports success.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource

/**
 * Grants a damage-absorbing shield pool ([AbilityState.addAegis]) that expires after
 * `duration` ticks.
 */
object AegisShieldAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // Floors keep bad config usable: a pool of -3 becomes 0.5 and a duration of 0 becomes one
        // tick.
        val pool = p.optF("pool", 20f).coerceAtLeast(0.5f)
        val duration = p.optI("duration", 100).coerceAtLeast(1)

        // Expiry is absolute game time: at tick 1000 with duration 100 the shield ends at tick
        // 1100.
        AbilityState.addAegis(player.uuid, pool, world.gameTime + duration)

        world.sendParticles(
            p.optParticle("particle", ParticleTypes.END_ROD),
            player.x, player.y + 1.0, player.z,
            60, 0.6, 1.0, 0.6, 0.02
        )
        val soundId = p.optS("sound", "minecraft:block.beacon.activate")
        // An unresolvable sound id skips only the sound; the shield and particles are already
        // applied.
        soundById(soundId)?.let {
            world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                p.optF("soundVolume", 1f), p.optF("soundPitch", 1.2f))
        }
        return true
    }

    private fun soundById(id: String): SoundEvent? {
        // An empty or unparsable id yields null, so configuring "" turns the sound off.
        if (id.isEmpty()) return null
        val loc = Identifier.tryParse(id) ?: return null
        return BuiltInRegistries.SOUND_EVENT.get(loc).orElse(null)?.let { HolderAccess.value(it) }
    }

    /**
     * Missing keys, null params and non-primitive values (objects, arrays) all fall back to the
     * default.
     */
    private fun JsonObject?.optS(key: String, def: String): String =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: def
}

/*
 * Turns a config value, either a bare id string or a JSON object with an "id" field, into particle
 * options. Whenever parsing or lookup fails, it returns the default.
 */
package com.jalvezo.tools.ability

import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier

object ParticleSpec {

    fun parse(json: Any?, default: ParticleOptions = ParticleTypes.CRIT): ParticleOptions {
        val idString: String = when (json) {
            is String -> json
            is JsonObject -> json.get("id")?.asString ?: return default
            else -> return default
        }
        val id = Identifier.tryParse(idString) ?: return default
        val ref = BuiltInRegistries.PARTICLE_TYPE.get(id).orElse(null) ?: return default
        // Only a registry value that is itself ParticleOptions is used; any other type gives the
        // default.
        return HolderAccess.value(ref) as? ParticleOptions ?: default
    }
}

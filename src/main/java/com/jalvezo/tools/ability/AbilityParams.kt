package com.jalvezo.tools.ability

import com.google.gson.JsonObject
import net.minecraft.core.Holder
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity

// Param readers: a null object, a missing key, JSON null, an object/array or an unparsable value
// give the default. Numbers may come as strings or, after scaling, as fractions (optI truncates).
// The plain forms optX(obj, key, default) are in AbilityParamForms.kt.

private fun JsonObject?.str(key: String): String? = this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()

fun JsonObject?.optD(key: String, default: Double): Double = str(key)?.toDoubleOrNull() ?: default
fun JsonObject?.optI(key: String, default: Int): Int = str(key)?.toDoubleOrNull()?.toInt() ?: default
fun JsonObject?.optF(key: String, default: Float): Float = str(key)?.toFloatOrNull() ?: default
fun JsonObject?.optB(key: String, default: Boolean): Boolean = str(key)?.lowercase()?.toBooleanStrictOrNull() ?: default

/** A particle id string or an object with "id" (see [ParticleSpec]). */
fun JsonObject?.optParticle(key: String, default: ParticleOptions): ParticleOptions {
    val e = this?.get(key) ?: return default
    return ParticleSpec.parse(if (e.isJsonPrimitive) e.asString else if (e.isJsonObject) e.asJsonObject else null, default)
}

/** A mob effect by id, case-insensitive, namespace optional ("speed", "minecraft:speed"); null when unknown. */
fun effectByName(name: String): Holder<MobEffect>? =
    Identifier.tryParse(name.trim().lowercase())?.let { BuiltInRegistries.MOB_EFFECT.get(it).orElse(null) }

/** Effects named by the "buffs" param (array or single name); unknown names dropped, [default] when none. */
fun parseBuffs(params: JsonObject?, default: List<Holder<MobEffect>>) = effects(params, "buffs", default)

/** As [parseBuffs], from the "debuffs" param. */
fun parseDebuffs(params: JsonObject?, default: List<Holder<MobEffect>>) = effects(params, "debuffs", default)

private fun effects(p: JsonObject?, key: String, default: List<Holder<MobEffect>>): List<Holder<MobEffect>> {
    val e = p?.get(key) ?: return default
    val names = if (e.isJsonArray) e.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
        else listOfNotNull(p.str(key))
    return names.mapNotNull(::effectByName).ifEmpty { default }
}

/** Gives [entity] each effect for [durationTicks] at zero-based [amplifier]. */
fun applyBuffs(entity: LivingEntity, effects: List<Holder<MobEffect>>, durationTicks: Int, amplifier: Int) {
    for (e in effects) entity.addEffect(MobEffectInstance(e, durationTicks, amplifier))
}

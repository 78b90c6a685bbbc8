/*
 * Parses one item file's JSON text into a validated ItemDefinition, and ability or attribute
 * arrays into lists. Every path first strips JSON nulls with clean, so a null field gets the data
 * class default just like a missing one. Gson's JsonParseException is rethrown by read as
 * IllegalArgumentException, so callers handle a single exception type.
 */
package com.jalvezo.tools.config

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

/** Reads one item file. JSON nulls count as absent, so every default holds. */
object ItemConfigParser {
    private val gson = Gson()

    fun parse(json: String): ItemDefinition {
        val root = read { JsonParser.parseString(json) }
        require(root.isJsonObject) { "the file must hold one JSON object" }
        val obj = clean(root) as JsonObject
        // An absent customData passes, since null != false, but a present one must be an object.
        require(obj["customData"]?.isJsonObject != false) { "customData must be a JSON object" }
        val def = read { gson.fromJson(obj, ItemDefinition::class.java) }
        require(def.id.isNotBlank()) { "missing required field 'id'" }
        require(def.base.isNotBlank()) { "missing required field 'base'" }
        // An absent killstreak counts as 1 and passes; killsPerTier 0 fails.
        require((def.killstreak?.killsPerTier ?: 1) >= 1) { "killstreak.killsPerTier must be at least 1" }
        return def
    }

    fun parseAbilities(arr: JsonArray?): List<ItemDefinition.AbilityDef> =
        if (arr == null) emptyList() else read { gson.fromJson(clean(arr), Array<ItemDefinition.AbilityDef>::class.java) }.toList()

    fun parseAttributes(arr: JsonArray?): List<ItemDefinition.AttributeDef> =
        if (arr == null) emptyList() else read { gson.fromJson(clean(arr), Array<ItemDefinition.AttributeDef>::class.java) }.toList()

    /** A deep copy without JSON nulls, so each ability gets its own params object. */
    private fun clean(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> if (!v.isJsonNull) o.add(k, clean(v)) } }
        // Null array entries are dropped too, so [1,null,2] becomes [1,2].
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { if (!it.isJsonNull) a.add(clean(it)) } }
        else -> e
    }

    private fun <T> read(block: () -> T): T = try {
        block()
    } catch (e: JsonParseException) {
        // Keeps only the first line of the cause's message, or of this exception's own message
        // when there is no cause.
        throw IllegalArgumentException("invalid JSON: " + (e.cause?.message ?: e.message).orEmpty().substringBefore('\n'), e)
    }
}

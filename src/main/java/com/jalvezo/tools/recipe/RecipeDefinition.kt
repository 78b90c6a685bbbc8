package com.jalvezo.tools.recipe

import com.google.gson.JsonObject

/**
 * One entry of an item definition's `recipes` list: shaped (`pattern` rows plus a `key` of
 * ingredient specs) or shapeless (`ingredients`). [RecipeRegistry] fills [id] and [result].
 * Every parameter has a default, so Gson gets a no-arg constructor.
 */
data class RecipeDefinition(
    val id: String = "",
    val result: String = "",
    val pattern: List<String> = emptyList(),
    val key: Map<String, String> = emptyMap(),
    val ingredients: List<String> = emptyList(),
    val count: Int = 1,
    val enchantments: RecipeEnchantmentsDef? = null,
    val imbue: JsonObject? = null,
) {
    val shaped: Boolean get() = pattern.isNotEmpty()
    val width: Int get() = pattern.maxOfOrNull { it.length } ?: 0
    val height: Int get() = pattern.size

    /** The spec at cell ([x], [y]); null for a space, a short row or a char the key lacks. */
    fun ingredientAt(x: Int, y: Int): String? {
        val c = pattern.getOrNull(y)?.getOrNull(x) ?: return null
        return if (c == ' ') null else key[c.toString()]
    }
}

package com.jalvezo.tools.recipe

/**
 * How a recipe's result treats the enchantments of its input.
 *
 * Each field picks which enchantments end up on the result and at what level.
 */
data class RecipeEnchantmentsDef(
    /** One of the `MODE_` constants; `merge` by default. */
    val mode: String = MODE_MERGE,
    /** How a clash between two entries for the same enchantment is resolved; one of the
     *  `CONFLICT_` constants, `highest` by default. */
    val conflict: String = CONFLICT_HIGHEST,
    /**
     * The entries the result's enchantments are taken from. Empty by default.
     */
    val from: List<String> = emptyList(),
    /**
     * Whitelist applied to the result's enchantments when non-empty: keep only
     * the enchantments whose key matches one of these entries. Empty list means no whitelist.
     */
    val only: List<String> = emptyList(),
    /**
     * Blacklist applied to the result's enchantments: keys matching any entry are stripped.
     * Empty list means no blacklist.
     */
    val exclude: List<String> = emptyList(),
    /**
     * Whether curse enchantments are carried over from the input. On by default.
     */
    val transferCurses: Boolean = true,
    /**
     * Whether enchantment levels are clamped to the enchantment's maximum level. Off by default.
     */
    val respectMaxLevel: Boolean = false,
    /**
     * Highest enchantment level the result is allowed to get. Defaults to `255`.
     */
    val maxLevel: Int = 255,
    /**
     * Whether only enchantments compatible with the ones already on the item are applied.
     * Off by default.
     */
    val onlyCompatible: Boolean = false,
    /**
     * Whether conflicts between enchantments in the same set are checked. Off by default.
     */
    val checkConflicts: Boolean = false,
    /**
     * Whether multiplied enchantments are allowed on the result. Off by default.
     */
    val allowMultiplied: Boolean = false
) {
    /**
     * The mode and conflict fields are plain Strings, so nothing in this class rejects a value
     * outside these constants. The field defaults reference MODE_MERGE and CONFLICT_HIGHEST, so
     * editing either literal also changes what a definition gets when it leaves the field out.
     */
    companion object {
        /** carry the input's enchantments, unioned with [RecipeEnchantmentsDef.from]. */
        const val MODE_MERGE: String = "merge"
        /** keep the input's enchantments untouched. */
        const val MODE_KEEP_OLD: String = "keep_old"
        /** drop the carried enchantments; only [RecipeEnchantmentsDef.from] goes on. */
        const val MODE_KEEP_NEW: String = "keep_new"

        /** live clash: keep whichever of the two levels is higher. */
        const val CONFLICT_HIGHEST: String = "highest"
        /** live clash: keep whichever of the two levels is lower. */
        const val CONFLICT_LOWEST: String = "lowest"
        /** live clash: keep the entry carried over from the input. */
        const val CONFLICT_OLD: String = "old"
        /** live clash: use the entry written in the recipe. */
        const val CONFLICT_NEW: String = "new"
        /** live clash: stack the two levels on top of each other. */
        const val CONFLICT_ADD: String = "add"
        /** live clash: add the two levels on top of each other, like `add`, without
         *  the level cap. */
        const val CONFLICT_COMBINE: String = "combine"
    }
}

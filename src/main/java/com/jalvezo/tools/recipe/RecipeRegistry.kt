package com.jalvezo.tools.recipe

import com.jalvezo.tools.config.ItemRegistry

/** Every recipe declared inside the loaded item definitions. */
object RecipeRegistry {
    /**
     * Items by id, then each item's recipes in file order. Ids are `<itemId>` for the first
     * recipe and `<itemId>_2`, `<itemId>_3`, ... after; the result is always the item.
     */
    fun all(): List<RecipeDefinition> = ItemRegistry.all().sortedBy { it.id }.flatMap { item ->
        item.recipes.mapIndexed { i, r ->
            r.copy(id = if (i == 0) item.id else "${item.id}_${i + 1}", result = item.id)
        }
    }
}

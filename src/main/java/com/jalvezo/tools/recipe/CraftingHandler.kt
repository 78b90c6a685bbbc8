package com.jalvezo.tools.recipe

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.util.HolderAccess
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.Identifier
import net.minecraft.tags.TagKey
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/**
 * Matching and result building for the recipes of [RecipeRegistry], shared by
 * [FiwCraftingRecipe] (trimmed input) and the result-slot mixin (untrimmed grid).
 */
object CraftingHandler {

    /** The first recipe, in [RecipeRegistry.all] order, that the row-major grid [items] makes. */
    fun match(items: List<ItemStack>, width: Int, height: Int): RecipeDefinition? =
        RecipeRegistry.all().firstOrNull { matches(it, items, width, height) }

    /** Stateless: the taken [stack] is the FIW item some recipe makes. */
    fun wasCustomResult(player: Player, stack: ItemStack): Boolean {
        val id = FiwItems.fiwId(stack) ?: return false
        return RecipeRegistry.all().any { it.result == id }
    }

    /**
     * Shaped: the bounding boxes of the grid's filled cells and of the pattern's specs have the
     * same size and agree cell by cell, so a trimmed and an untrimmed grid give the same answer.
     * Shapeless: each filled cell takes exactly one spec.
     */
    fun matches(def: RecipeDefinition, items: List<ItemStack>, width: Int, height: Int): Boolean {
        val at = { x: Int, y: Int -> items.getOrNull(y * width + x) ?: ItemStack.EMPTY }
        if (!def.shaped) {
            val filled = items.filter { !it.isEmpty }
            return def.ingredients.isNotEmpty() && filled.size == def.ingredients.size &&
                assign(def.ingredients, filled, BooleanArray(filled.size), 0)
        }
        val g = box(width, height) { x, y -> !at(x, y).isEmpty } ?: return false
        val p = box(def.width, def.height) { x, y -> def.ingredientAt(x, y) != null } ?: return false
        if (g[2] - g[0] != p[2] - p[0] || g[3] - g[1] != p[3] - p[1]) return false
        for (y in 0..g[3] - g[1]) for (x in 0..g[2] - g[0]) {
            val stack = at(g[0] + x, g[1] + y)
            val spec = def.ingredientAt(p[0] + x, p[1] + y)
            if (if (spec == null) !stack.isEmpty else !ingredientMatches(spec, stack)) return false
        }
        return true
    }

    /** minX, minY, maxX, maxY of the cells where [filled] holds; null when none does. */
    private inline fun box(w: Int, h: Int, filled: (Int, Int) -> Boolean): IntArray? {
        val b = intArrayOf(w, h, -1, -1)
        for (y in 0 until h) for (x in 0 until w) if (filled(x, y)) {
            b[0] = minOf(b[0], x); b[1] = minOf(b[1], y); b[2] = maxOf(b[2], x); b[3] = maxOf(b[3], y)
        }
        return if (b[2] < 0) null else b
    }

    /** Backtracking, since tag specs can overlap. */
    private fun assign(specs: List<String>, stacks: List<ItemStack>, used: BooleanArray, i: Int): Boolean {
        if (i == specs.size) return true
        for (j in stacks.indices) {
            if (used[j] || !ingredientMatches(specs[i], stacks[j])) continue
            used[j] = true
            if (assign(specs, stacks, used, i + 1)) return true
            used[j] = false
        }
        return false
    }

    /**
     * The crafted stack: the FIW item (or a vanilla item id) times `count`. With a [grid], an
     * `imbue` recipe instead returns that item's stack from the grid with the imbue logged, and
     * enchantments move per the recipe's block. Null when nothing can be built.
     */
    fun buildResult(def: RecipeDefinition, registries: HolderLookup.Provider, grid: List<ItemStack> = emptyList()): ItemStack? {
        val item = ItemRegistry.byId(def.result)
        val result = when {
            def.imbue != null && grid.isNotEmpty() -> imbue(def.result, def.imbue, grid, registries)
            item != null -> ItemBuilder.build(item, def.count, registries)
            else -> Identifier.tryParse(def.result)?.let { BuiltInRegistries.ITEM.get(it).orElse(null) }
                ?.let { ItemStack(HolderAccess.value(it), def.count) }
        } ?: return null
        if (grid.isNotEmpty()) EnchantTransfer.apply(def, result, grid)
        return result
    }

    /** A copy of the grid's [id] stack with [mod] appended to `fiw_imbue_log` and the count raised. */
    private fun imbue(id: String, mod: JsonObject, grid: List<ItemStack>, registries: HolderLookup.Provider): ItemStack? {
        val out = grid.firstOrNull { FiwItems.fiwId(it) == id }?.copyWithCount(1) ?: return null
        val tag = out.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: CompoundTag()
        val log = runCatching { JsonParser.parseString(tag.getString(ItemBuilder.IMBUE_LOG_KEY).orElse("[]")).asJsonArray }
            .getOrNull() ?: JsonArray()
        log.add(mod)
        tag.putString(ItemBuilder.IMBUE_LOG_KEY, log.toString())
        tag.putInt(ItemBuilder.IMBUE_COUNT_KEY, tag.getInt(ItemBuilder.IMBUE_COUNT_KEY).orElse(0) + 1)
        out.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
        // Attributes and lore lines, as a refresh would give them.
        ImbueMods.replayLog(out, registries)
        return out
    }

    /** `fiw:<id>` (FIW id), `#ns:path` (item tag) or an item id; an empty stack never matches. */
    fun ingredientMatches(spec: String, stack: ItemStack): Boolean {
        if (stack.isEmpty) return false
        if (spec.startsWith("fiw:")) return FiwItems.fiwId(stack) == spec.substring(4)
        if (spec.startsWith("#")) {
            val tag = Identifier.tryParse(spec.substring(1)) ?: return false
            return stack.`is`(TagKey.create(Registries.ITEM, tag))
        }
        val id = Identifier.tryParse(spec) ?: return false
        return BuiltInRegistries.ITEM.getKey(stack.item) == id
    }
}

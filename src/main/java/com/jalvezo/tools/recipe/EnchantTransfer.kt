package com.jalvezo.tools.recipe

import net.minecraft.core.Holder
import net.minecraft.core.component.DataComponents
import net.minecraft.tags.EnchantmentTags
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.ItemEnchantments

/**
 * After a crafting result is built, optionally weaves enchants from the
 * ingredient grid onto it, per the recipe's `enchantments` block.
 *
 * It never sources anything from the result's own starting enchants other
 * than in `merge` mode; in `keep_new` mode it does nothing at all, so a
 * component the result already carries is left untouched.
 *
 * Reads both `DataComponents.ENCHANTMENTS` and
 * `DataComponents.STORED_ENCHANTMENTS` from donors. On write, an enchanted
 * book receives `STORED_ENCHANTMENTS` and anything else `ENCHANTMENTS`.
 */
object EnchantTransfer {

    /**
     * Mutates [result] in place to carry the donated enchants.
     * [grid] is the crafting grid's item stacks.
     */
    fun apply(recipe: RecipeDefinition, result: ItemStack, grid: List<ItemStack>) {
        val cfg = recipe.enchantments ?: return
        if (result.isEmpty || cfg.mode == "keep_new") return

        // Work map: enchant holder -> accumulated level.
        val acc = LinkedHashMap<Holder<Enchantment>, Entry>()
        // Seed from the result's own enchants only in "merge" mode.
        if (cfg.mode == "merge") {
            // Seeded entries are marked as not from a donor, so under "old" the first donor level
            // replaces them.
            enchantsOn(result).entrySet().forEach { acc[it.key] = Entry(it.intValue, false) }
        }

        // Donate from the grid ingredients.
        for (stack in grid) {
            if (stack.isEmpty || !donates(cfg, stack)) continue
            for (e in enchantsOn(stack).entrySet()) offer(cfg, acc, result, e.key, e.intValue)
        }

        // Write the merged set to the result, clamping levels.
        val merged = ItemEnchantments.Mutable(ItemEnchantments.EMPTY)
        for ((holder, entry) in acc) {
            var lvl = entry.level
            // Clamping runs only after every donor, so two level 5 offers under "add" sum to 10
            // before being cut to the enchant's own maximum. A level left below 1, as with
            // maxLevel 0, drops the enchant.
            if (cfg.respectMaxLevel) lvl = lvl.coerceAtMost(holder.value().maxLevel)
            lvl = lvl.coerceAtMost(cfg.maxLevel).coerceAtMost(255)
            if (lvl >= 1) merged.set(holder, lvl)
        }
        // Outside "merge" the result's own enchants were never collected, so this write replaces
        // them with the donated set alone.
        write(result, merged.toImmutable())
    }

    private class Entry(var level: Int, var fromDonor: Boolean)

    /** Considers one offered enchant [holder] level [level] for the [acc] set. */
    private fun offer(cfg: RecipeEnchantmentsDef, acc: LinkedHashMap<Holder<Enchantment>, Entry>, result: ItemStack, holder: Holder<Enchantment>, level: Int) {
        if (level < 1) return
        /**
         * An enchant holder without a registry key has no id to match, so it is skipped.
         */
        val id = holder.unwrapKey().map { it.identifier().toString() }.orElse(null) ?: return
        if (cfg.only.isNotEmpty() && id !in cfg.only) return
        if (id in cfg.exclude) return
        if (!cfg.transferCurses && holder.`is`(EnchantmentTags.CURSE)) return
        /**
         * A book takes any enchant whether or not it could apply.
         */
        if (cfg.onlyCompatible && !result.`is`(Items.ENCHANTED_BOOK) && !holder.value().canEnchant(result)) return

        val existing = acc[holder]
        if (existing == null) {
            // Skip an enchant that clashes with one already collected.
            if (cfg.checkConflicts && acc.keys.any { !Enchantment.areCompatible(it, holder) }) return
            acc[holder] = Entry(level, true)
        } else {
            // With existing 3, an offered 3 gives 4 under "combine" and 6 under "add"; an offered
            // 2 gives 3 under "combine". Unknown modes keep the higher level.
            existing.level = when (cfg.conflict) {
                "add" -> existing.level + level
                "combine" -> if (existing.level == level) level + 1 else maxOf(existing.level, level)
                "lowest" -> minOf(existing.level, level)
                "old" -> if (existing.fromDonor) existing.level else level
                "new" -> existing.level
                else -> maxOf(existing.level, level)
            }
            existing.fromDonor = true
        }
    }

    private fun donates(cfg: RecipeEnchantmentsDef, stack: ItemStack): Boolean {
        // An empty `from` list lets every non-empty ingredient donate.
        if (cfg.from.isNotEmpty() && cfg.from.none { CraftingHandler.ingredientMatches(it, stack) }) return false
        return true
    }

    /**
     * The enchants an item carries, from both components. When both exist
     * they are merged, keeping the higher level of each enchant.
     */
    private fun enchantsOn(stack: ItemStack): ItemEnchantments {
        val live = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
        val stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)
        if (stored.isEmpty) return live
        if (live.isEmpty) return stored
        val merged = ItemEnchantments.Mutable(live)
        for (e in stored.entrySet()) merged.set(e.key, maxOf(merged.getLevel(e.key), e.intValue))
        return merged.toImmutable()
    }

    /**
     * Writes the final enchant set. A book writes `STORED_ENCHANTMENTS`;
     * anything else writes `ENCHANTMENTS`. A book's non-empty live component
     * is cleared.
     */
    private fun write(result: ItemStack, enchants: ItemEnchantments) {
        val book = result.`is`(Items.ENCHANTED_BOOK)
        val component = if (book) DataComponents.STORED_ENCHANTMENTS else DataComponents.ENCHANTMENTS

        // This clears even when nothing is written below.
        if (book && !result.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty) {
            result.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
        }
        // Leave an item that carried no enchants at all and gained none untouched.
        if (enchants.isEmpty && result.getOrDefault(component, ItemEnchantments.EMPTY).isEmpty) return
        result.set(component, enchants)
    }
}

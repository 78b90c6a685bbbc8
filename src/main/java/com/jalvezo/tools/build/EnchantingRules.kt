package com.jalvezo.tools.build

import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.imbue.ImbueMods
import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.enchantment.ItemEnchantments

/**
 * The enchanting toggles of a [FiwItems] item. Each resolves from the item's
 * `enchanting:` settings when declared there, otherwise from a per-toggle
 * default. Empty and unregistered stacks are always allowed.
 *
 * [restoreAttributes] is not gated by any of these toggles.
 *
 * Static and null-safe, so callers can reach it via static methods.
 */
object EnchantingRules {

    // --- the YAML-declared toggles (fiw items) -------------------------------

    /** May this tool be placed in the vanilla enchanting table? Default: only if not cursed. */
    @JvmStatic
    fun allowsTable(stack: ItemStack): Boolean =
        resolve(stack, { it.table }) { d, s -> !cursed(d, s) }

    /** May it be put in an anvil? Default: only if not cursed. */
    @JvmStatic
    fun allowsAnvil(stack: ItemStack): Boolean =
        resolve(stack, { it.anvil }) { d, s -> !cursed(d, s) }

    /** May it be disenchanted at a grindstone? Default: no. */
    @JvmStatic
    fun allowsGrindstone(stack: ItemStack): Boolean =
        resolve(stack, { it.grindstone }) { _, _ -> false }

    /** May it be used as a smithing-table base? Default: yes. */
    @JvmStatic
    fun allowsSmithing(stack: ItemStack): Boolean =
        resolve(stack, { it.smithing }) { _, _ -> true }

    /** Is renaming allowed? Default: yes. */
    @JvmStatic
    fun allowsRename(stack: ItemStack): Boolean =
        resolve(stack, { it.allowRename }) { _, _ -> true }

    /** Is enchanting allowed? Default: yes. */
    @JvmStatic
    fun allowsEnchant(stack: ItemStack): Boolean =
        resolve(stack, { it.allowEnchant }) { _, _ -> true }

    /** Definition-side twin of [allowsTable]. */
    @JvmStatic
    fun tableAllowed(def: ItemDefinition): Boolean =
        def.enchanting?.table ?: !def.cursed

    // --- always-on fixes -----------------------------------------------------

    /**
     * Put [input]'s custom name back onto [result] when it differs, removing
     * the name from [result] if [input] has none.
     * Returns true if the name was changed.
     */
    @JvmStatic
    fun restoreName(input: ItemStack, result: ItemStack): Boolean {
        val before = input.get(DataComponents.CUSTOM_NAME)
        // Equal names, including both absent, need no change and report false.
        if (before == result.get(DataComponents.CUSTOM_NAME)) return false
        if (before == null) result.remove(DataComponents.CUSTOM_NAME)
        else result.set(DataComponents.CUSTOM_NAME, before)
        return true
    }

    /**
     * For a FIW item with declared attributes: re-apply the YAML attributes
     * onto [result], replay imbued modifiers and keep foreign ones. Not gated
     * by [allowsEnchant]. Returns true if the component was actually changed;
     * false for vanilla/unregistered items.
     */
    @JvmStatic
    fun restoreAttributes(result: ItemStack): Boolean {
        if (result.isEmpty) return false
        val id = FiwItems.fiwId(result) ?: return false
        val def = ItemRegistry.byId(id) ?: return false
        // Without declared attributes the component is left untouched, so imbued and foreign
        // modifiers stay as they are.
        if (def.attributes.isEmpty()) return false
        // Read before applyAttributes replaces the component; mergeForeign needs the pre-rebuild
        // set to find foreign modifiers, and the return value compares against it.
        val before = result.get(DataComponents.ATTRIBUTE_MODIFIERS)
        ItemBuilder.applyAttributes(result, def)   // strong-sets the declared set
        ImbueMods.replayAttributes(result)         // re-apply recipe-imbue mods
        AttributeMerge.mergeForeign(before, result) // keep foreign mods alive
        // A rebuild that yields an equal component reports false.
        return before != result.get(DataComponents.ATTRIBUTE_MODIFIERS)
    }

    // --- enchantment comparison ----------------------------------------------

    /** True if the enchantment components of [a] and [b] differ. */
    @JvmStatic
    fun enchantmentsDiffer(a: ItemStack, b: ItemStack): Boolean {
        // A missing component counts as empty, so absent versus empty enchantments is not a
        // difference.
        val ea = a.get(DataComponents.ENCHANTMENTS) ?: ItemEnchantments.EMPTY
        val eb = b.get(DataComponents.ENCHANTMENTS) ?: ItemEnchantments.EMPTY
        return ea != eb
    }

    // --- internals ------------------------------------------------------------

    private fun resolve(
        stack: ItemStack,
        explicit: (ItemDefinition.EnchantingDef) -> Boolean?,
        fallback: (ItemDefinition?, ItemStack) -> Boolean,
    ): Boolean {
        // Empty and non-fiw stacks are never restricted by these toggles.
        if (stack.isEmpty) return true
        val id = FiwItems.fiwId(stack) ?: return true
        // A fiw id with no registered definition still reaches the fallback, with def null.
        val def = ItemRegistry.byId(id)
        val decl = def?.enchanting
        if (decl != null) {
            val v = explicit(decl)
            // Null means the toggle isn't declared under enchanting:, so the per-toggle default
            // applies.
            if (v != null) return v
        }
        return fallback(def, stack)
    }

    private fun cursed(def: ItemDefinition?, stack: ItemStack): Boolean {
        if (def != null) return def.cursed
        // Without a definition, curse status comes from the stack's fiw_cursed custom-data flag;
        // no custom data means not cursed.
        val tag = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return false
        return tag.getBoolean("fiw_cursed").orElse(false)
    }
}

package com.jalvezo.tools.build

import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemAttributeModifiers

/**
 * Keeps other mods' attribute modifiers alive across a rebuild.
 *
 * A rebuild replaces `minecraft:attribute_modifiers` with the item's own
 * modifiers, which would also sweep out any modifiers written by something else.
 *
 * This merge keeps the rebuilt set, then folds back every modifier the previous
 * (pre-rebuild) component had that fiw_tools doesn't own, keyed by modifier
 * identifier. fiw_tools always wins its own ids. On an item with no foreign
 * modifiers nothing is written.
 */
object AttributeMerge {

    /**
     * @param oldMods the attribute-modifier component BEFORE
     *        [ItemBuilder.applyAttributes] ran. Caller reads it before the
     *        rebuild replaces it.
     */
    fun mergeForeign(oldMods: ItemAttributeModifiers?, stack: ItemStack) {
        // With no old modifiers there is nothing foreign to keep, so the stack is left as the
        // rebuild set it.
        if (oldMods == null || oldMods.modifiers().isEmpty()) return
        val current = stack.get(DataComponents.ATTRIBUTE_MODIFIERS) ?: ItemAttributeModifiers.EMPTY
        val own = current.modifiers().map { it.modifier().id() }.toHashSet()

        val b = ItemAttributeModifiers.builder()
        // fiw_tools' own modifiers first (from the rebuild) — they win their ids
        for (e in current.modifiers()) b.add(e.attribute(), e.modifier(), e.slot())

        var foreign = false
        for (e in oldMods.modifiers()) {
            val id = e.modifier().id()
            // Any fiw_tools-namespaced id is dropped even when the rebuild no longer declares it,
            // so stale own modifiers never come back.
            if (id.namespace == "fiw_tools") continue   // the namespace this tool owns
            if (id in own) continue                    // collision -> fiw_tools wins
            b.add(e.attribute(), e.modifier(), e.slot())
            foreign = true
        }
        // Written only when something foreign was added; otherwise the rebuilt component already
        // holds everything.
        if (foreign) stack.set(DataComponents.ATTRIBUTE_MODIFIERS, b.build())
    }
}

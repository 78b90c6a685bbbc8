package com.jalvezo.tools.imbue

import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.config.ItemConfigParser
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.util.TextParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.ItemAttributeModifiers
import net.minecraft.world.item.component.ItemLore

/**
 * Reads the imbues recorded on a stack: `fiw_imbue_log` is a JSON array of
 * `{abilities, attributes, lore}` blocks (the item JSON's own shapes), `fiw_imbue_count` their number.
 * Everything here is derived from the log, so replaying it again changes nothing.
 */
object ImbueMods {

    /** The definition's abilities, then each imbue's in log order (cooldown keys stay put). */
    fun effectiveAbilities(stack: ItemStack, def: ItemDefinition): List<ItemDefinition.AbilityDef> {
        val log = log(stack)
        if (log.isEmpty()) return def.abilities
        return def.abilities + log.flatMap { entry ->
            runCatching { ItemConfigParser.parseAbilities(entry.get("abilities") as? JsonArray) }.getOrDefault(emptyList())
        }
    }

    fun readCount(stack: ItemStack): Int =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getInt(ItemBuilder.IMBUE_COUNT_KEY)?.orElse(0) ?: 0

    /**
     * Adds the log's attribute modifiers on top of the stack's current set. Ids are
     * `fiw_tools:<itemId>.imbue<n>.<type>.<index>`, built by [ItemBuilder.applyAttributes], and
     * replace any modifier already holding them.
     */
    fun replayAttributes(stack: ItemStack) {
        val log = log(stack)
        if (log.isEmpty()) return
        val def = FiwItems.fiwId(stack)?.let(ItemRegistry::byId) ?: return
        val added = log.flatMapIndexed { n, entry ->
            val attrs = runCatching { ItemConfigParser.parseAttributes(entry.get("attributes") as? JsonArray) }
                .getOrDefault(emptyList())
            if (attrs.isEmpty()) return@flatMapIndexed emptyList()
            val scratch = stack.copy()
            ItemBuilder.applyAttributes(scratch, def.copy(id = "${def.id}.imbue$n", attributes = attrs))
            scratch.get(DataComponents.ATTRIBUTE_MODIFIERS)?.modifiers() ?: emptyList()
        }
        if (added.isEmpty()) return
        val ids = added.map { it.modifier().id() }.toSet()
        val builder = ItemAttributeModifiers.builder()
        (stack.get(DataComponents.ATTRIBUTE_MODIFIERS) ?: ItemAttributeModifiers.EMPTY).modifiers()
            .filter { it.modifier().id() !in ids }
            .forEach { builder.add(it.attribute(), it.modifier(), it.slot()) }
        added.forEach { builder.add(it.attribute(), it.modifier(), it.slot()) }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build())
    }

    /** Re-applies the logged imbues to a freshly built stack: attributes and lore lines. */
    fun replayLog(stack: ItemStack, registries: HolderLookup.Provider) {
        replayAttributes(stack)
        val extra = loreLines(stack)
        if (extra.isEmpty()) return
        val lines = stack.get(DataComponents.LORE)?.lines() ?: emptyList()
        stack.set(DataComponents.LORE, ItemLore(lines.filterNot { it in extra } + extra))
    }

    /** The log's lore lines, parsed like the static lore; empty without imbues. */
    fun loreLines(stack: ItemStack): List<Component> = log(stack).flatMap { entry ->
        (entry.get("lore") as? JsonArray)?.filter { it.isJsonPrimitive }?.map { TextParser.parse(it.asString) } ?: emptyList()
    }

    private fun log(stack: ItemStack): List<JsonObject> {
        val raw = stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString(ItemBuilder.IMBUE_LOG_KEY)?.orElse(null)
        if (raw.isNullOrEmpty()) return emptyList()
        return runCatching { JsonParser.parseString(raw).asJsonArray.filterIsInstance<JsonObject>() }.getOrDefault(emptyList())
    }
}

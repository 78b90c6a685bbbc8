package com.jalvezo.tools.bind

import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/**
 * Soulbinding for items that declare `binding`: the first deliberate use binds the item to that
 * player (`fiw_bound_owner` = uuid, `fiw_bound_name`), and nobody else can use it afterwards.
 */
object BindingHandler {

    const val OWNER_KEY = "fiw_bound_owner"
    const val NAME_KEY = "fiw_bound_name"

    /** A deliberate use: binds an unbound item, refuses (with an action-bar note) a non-owner. */
    fun onUse(player: ServerPlayer, stack: ItemStack, def: ItemDefinition): Boolean {
        if (def.binding == null) return true
        val owner = ownerOf(stack)
        if (owner == null) {
            val tag = (stack.get(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY).copyTag()
            tag.putString(OWNER_KEY, player.uuid.toString())
            tag.putString(NAME_KEY, player.name.string)
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
            return true
        }
        if (owner == player.uuid.toString()) return true
        player.displayClientMessage(TextParser.parse("&cThis item is bound to &f${ownerNameOf(stack) ?: "another player"}&c."), true)
        return false
    }

    /** Passive check, never binds: true when the item is bound to someone else. */
    fun blocksUse(player: ServerPlayer, stack: ItemStack, def: ItemDefinition): Boolean {
        if (def.binding == null) return false
        val owner = ownerOf(stack) ?: return false
        return owner != player.uuid.toString()
    }

    fun ownerNameOf(stack: ItemStack): String? = read(stack, NAME_KEY)

    private fun ownerOf(stack: ItemStack): String? = read(stack, OWNER_KEY)

    private fun read(stack: ItemStack, key: String): String? =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString(key)?.orElse(null)?.takeIf { it.isNotEmpty() }
}

/*
 * Rebuilds item lore for every online player's inventory on a sweep that runs once every 20 calls
 * to tick. Each sweep visits every slot, looks up the stack's item definition, and refreshes only
 * stacks whose definition has dynamic lore templates. refresh builds the lines in a fixed order:
 * static lines, then imbue lines, then the resolved templates. resolve fills each template from
 * the binding, charge, soul, stance and killstreak handlers and the stack's damage. The only
 * shared state is counter, which times the sweep.
 */
package com.jalvezo.tools.lore

import com.jalvezo.tools.bind.BindingHandler
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.charge.ChargeHandler
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.soul.SoulHandler
import com.jalvezo.tools.stance.StanceHandler
import com.jalvezo.tools.streak.KillstreakHandler
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.component.ItemLore

/**
 * Keeps the lore of items in player inventories in sync with live state. Lines are
 * composed from `{placeholder}` templates in [ItemDefinition.dynamicLore] and resolved
 * against the stack (owner, charges, souls, awakening, stance, streak, durability).
 * Recomputed on a coarse tick and only written when the lore actually changes.
 */
object DynamicLoreHandler {

    private const val SWEEP_TICKS = 20
    private var counter = 0

    fun tick(server: MinecraftServer) {
        // The pre-increment means calls 1 to 19 return early, and the 20th call resets counter to
        // 0 and sweeps.
        if (++counter < SWEEP_TICKS) return
        counter = 0
        for (player in server.playerList.players) {
            val inv = player.inventory
            for (slot in 0 until inv.containerSize) {
                val stack = inv.getItem(slot)
                if (stack.isEmpty) continue
                // Stacks with no item id, or with an id that has no registered definition, are
                // skipped.
                val def = FiwItems.fiwId(stack)?.let { ItemRegistry.byId(it) } ?: continue
                if (def.dynamicLore.isNotEmpty()) refresh(stack, def)
            }
        }
    }

    private fun refresh(stack: ItemStack, def: ItemDefinition) {
        val composed = mutableListOf<Component>()
        // Static head.
        def.lore.forEach { composed.add(TextParser.parse(it)) }
        // Imbue lines, derived from the stack.
        composed.addAll(ImbueMods.loreLines(stack))
        // Dynamic placeholder lines, resolved against live state.
        def.dynamicLore.forEach { composed.add(TextParser.parse(resolve(it, stack, def))) }

        val newLore = ItemLore(composed)
        val current = stack.get(DataComponents.LORE)
        // Writing only when the value differs leaves stacks whose lore is already current
        // untouched on every sweep.
        if (current != newLore) stack.set(DataComponents.LORE, newLore)
    }

    /** Replace known placeholders with live values. Unknown tokens are left verbatim. */
    private fun resolve(template: String, stack: ItemStack, def: ItemDefinition): String {
        var out = template
        if ("{owner}" in out) out = out.replace("{owner}", BindingHandler.ownerNameOf(stack) ?: "Unbound")
        // Each guard skips the handler lookup when the template contains none of its tokens.
        if ("{charges}" in out || "{max_charges}" in out) {
            out = out.replace("{charges}", ChargeHandler.charges(stack).toString())
                .replace("{max_charges}", (def.charges?.max ?: 0).toString())
        }
        if ("{souls}" in out || "{soul_capacity}" in out) {
            out = out.replace("{souls}", SoulHandler.getSouls(stack).toString())
                .replace("{soul_capacity}", (def.soulCapacity ?: 0).toString())
        }
        // The shared prefix check lets one lookup cover all three awakening tokens.
        if ("{awakening_" in out) {
            val cfg = def.awakening
            val progress = awakeningProgress(stack)
            // With no awakening config the stage is "Awakened". Otherwise count, a double, is
            // truncated, so progress 3 with count 10.0 gives "3/10".
            val stage = if (cfg == null) "Awakened" else "$progress/${cfg.count.toLong()}"
            out = out.replace("{awakening_stage}", stage)
                .replace("{awakening_progress}", progress.toString())
                .replace("{awakening_count}", (cfg?.count ?: 0.0).toLong().toString())
        }
        // A null stance shows as "-".
        if ("{stance}" in out) out = out.replace("{stance}", StanceHandler.activeStance(stack, def) ?: "-")
        if ("{streak}" in out || "{streak_tier}" in out) {
            out = out.replace("{streak}", KillstreakHandler.streak(stack).toString())
                .replace("{streak_tier}", KillstreakHandler.tier(stack, def).toString())
        }
        if ("{durability}" in out || "{max_durability}" in out) {
            // Remaining durability is max minus damage, clamped at 0. For example, max 250 and
            // damage 40 give "210".
            out = out.replace("{durability}", (stack.maxDamage - stack.damageValue).coerceAtLeast(0).toString())
                .replace("{max_durability}", stack.maxDamage.toString())
        }
        return out
    }

    /**
     * Progress is stored as a double in the custom data and is truncated to a whole number.
     * Missing data or a missing key gives 0.
     */
    private fun awakeningProgress(stack: ItemStack): Long =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getDoubleOr("fiw_awaken_progress", 0.0)?.toLong() ?: 0L
}

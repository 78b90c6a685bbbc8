package com.jalvezo.tools.streak

import com.jalvezo.tools.ability.applyBuffs
import com.jalvezo.tools.ability.effectByName
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/**
 * Killstreak engine. The streak lives in `fiw_streak` on the item's custom data; the active tier
 * is derived from that streak and the definition's killstreak settings.
 */
object KillstreakHandler {

    const val STREAK_KEY = "fiw_streak"

    fun streak(stack: ItemStack): Int {
        val data = stack.get(DataComponents.CUSTOM_DATA) ?: return 0
        // A missing key reads as 0.
        return data.copyTag().getInt(STREAK_KEY).orElse(0)
    }

    /** The active tier for [stack]: the streak divided by killsPerTier, capped at maxTier. */
    fun tier(stack: ItemStack, def: ItemDefinition): Int {
        val k = def.killstreak ?: return 0
        // With streak 7, killsPerTier 3 and maxTier 2, 7 / 3 = 2, which is within the cap.
        return (streak(stack) / k.killsPerTier).coerceAtMost(k.maxTier)
    }

    /** A kill was scored. Bumps the streak, applies the current tier's buffs and, on a tier
     *  crossing, shows the configured tier message on the action bar. */
    fun onKill(player: ServerPlayer, stack: ItemStack) {
        if (stack.isEmpty) return
        val def = FiwItems.fiwId(stack)?.let(ItemRegistry::byId) ?: return
        val k = def.killstreak ?: return

        val before = streak(stack)
        val after = before + 1
        write(stack) { it.putInt(STREAK_KEY, after) }

        // Tiers are taken from both the old and new streak so the message fires only on the kill
        // that crosses a boundary. With killsPerTier 3, going from 5 to 6 moves tier 1 to 2. Once
        // both are capped at maxTier, no further message shows.
        val tierBefore = (before / k.killsPerTier).coerceAtMost(k.maxTier)
        val tierAfter = (after / k.killsPerTier).coerceAtMost(k.maxTier)
        // Buffs are reapplied on every kill from tier 1 up, not only on a crossing.
        if (tierAfter >= 1) {
            val effects = k.buffs.mapNotNull { effectByName(it) }
            // Amplifier is zero-based, so tier 1 applies level I.
            if (effects.isNotEmpty()) applyBuffs(player, effects, k.buffDuration, tierAfter - 1)
        }
        if (tierAfter > tierBefore) {
            val msg = k.tierMessage
            if (!msg.isNullOrEmpty()) {
                val text = msg.replace("{streak}", after.toString()).replace("{tier}", tierAfter.toString())
                player.displayClientMessage(TextParser.parse(text), true)
            }
        }
    }

    /** A player died: reset the streak for every killstreak item flagged resetOnDeath. */
    fun onDeath(player: ServerPlayer) {
        val inv = player.inventory
        for (slot in 0 until inv.containerSize) {
            val stack = inv.getItem(slot)
            if (stack.isEmpty) continue
            val k = FiwItems.fiwId(stack)?.let(ItemRegistry::byId)?.killstreak ?: continue
            // Writes only when there is a streak to clear, so other stacks are left unchanged.
            if (k.resetOnDeath && streak(stack) > 0) write(stack) { it.putInt(STREAK_KEY, 0) }
        }
    }

    /**
     * Does nothing when the stack has no custom data, so such a stack keeps reading a streak of 0.
     * The tag is edited as a copy and stored back as a new component.
     */
    private inline fun write(stack: ItemStack, edit: (CompoundTag) -> Unit) {
        val data = stack.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = data.copyTag()
        edit(tag)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }
}

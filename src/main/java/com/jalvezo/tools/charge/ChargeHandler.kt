/*
 * Keeps a charge count and a next-recharge game tick in each item stack's custom data tag. add and
 * consume change the count directly. tick, called repeatedly, runs a sweep on every 20th call; the
 * sweep scans each online player's inventory and hands items whose registry definition has a
 * positive regenTicks to regen. Every write copies the tag, edits the copy and sets it back, so a
 * stack with no custom data is never changed.
 */
package com.jalvezo.tools.charge

import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

object ChargeHandler {
    const val CHARGES_KEY = "fiw_charges"
    const val REGEN_AT_KEY = "fiw_charge_regen_at"
    private const val SWEEP_TICKS = 20

    /**
     * Shared across all tick calls, so sweeps are spaced by call count, not by any world's clock.
     */
    private var counter = 0

    /**
     * A missing tag or key reads as zero charges.
     */
    fun charges(stack: ItemStack): Int =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getInt(CHARGES_KEY)?.orElse(0) ?: 0

    /** Adds charges (capped at max). Returns amount actually added. */
    fun add(stack: ItemStack, def: ItemDefinition, amount: Int): Int {
        val cfg = def.charges ?: return 0
        if (amount <= 0) return 0
        val current = charges(stack)
        // Example: current 3, amount 5, max 6 gives 6, so 3 is returned.
        val newCharges = (current + amount).coerceAtMost(cfg.max)
        // Already at max means nothing is written and 0 is returned.
        if (newCharges == current) return 0
        write(stack) { tag -> tag.putInt(CHARGES_KEY, newCharges) }
        return newCharges - current
    }

    /** Spends charges; returns true if there were enough. */
    fun consume(stack: ItemStack, amount: Int): Boolean {
        // Zero or negative amounts succeed without touching the stack.
        if (amount <= 0) return true
        val current = charges(stack)
        if (current < amount) return false
        write(stack) { tag -> tag.putInt(CHARGES_KEY, current - amount) }
        return true
    }

    fun tick(server: MinecraftServer) {
        counter++
        if (counter < SWEEP_TICKS) return
        counter = 0

        for (player in server.playerList.players) {
            // Each player's own level clock is used, so timers compare against the world the
            // player is in.
            val now = player.level().gameTime
            val inv = player.inventory
            for (i in 0 until inv.containerSize) {
                val stack = inv.getItem(i)
                if (stack.isEmpty) continue
                val id = FiwItems.fiwId(stack) ?: continue
                val def = ItemRegistry.byId(id) ?: continue
                val cfg = def.charges ?: continue
                if (cfg.regenTicks <= 0) continue
                regen(stack, cfg, now)
            }
        }
    }

    private fun regen(stack: ItemStack, cfg: ItemDefinition.ChargesDef, now: Long) {
        val tag = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return
        var current = tag.getInt(CHARGES_KEY).orElse(0)
        var regenAt = tag.getLong(REGEN_AT_KEY).orElse(0L)
        // Example: regenTicks 100, now 1000 and regenAt 0 sets the timer to 1100. While the bar is
        // full the timer keeps moving forward each sweep, so recharging starts about one interval
        // after charges drop below max.
        if (current >= cfg.max || regenAt == 0L || regenAt > now + cfg.regenTicks) {
            // full bar, no recharge scheduled, or a timer too far ahead: (re)start the recharge timer
            val next = now + cfg.regenTicks
            // Skips the set call when the stored tick already matches.
            if (regenAt != next) {
                tag.putLong(REGEN_AT_KEY, next)
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
            }
            return
        }
        if (now < regenAt) return
        // Example: current 2, regenAmount 3, max 4 gives 4. The check only runs every 20 ticks, so
        // a recharge can land up to 19 ticks after regenAt.
        current = (current + cfg.regenAmount).coerceAtMost(cfg.max)
        regenAt = now + cfg.regenTicks
        tag.putInt(CHARGES_KEY, current)
        tag.putLong(REGEN_AT_KEY, regenAt)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    private fun write(stack: ItemStack, edit: (CompoundTag) -> Unit) {
        val tag = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return
        edit(tag)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }
}

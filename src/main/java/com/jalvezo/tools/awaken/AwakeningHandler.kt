/*
 * Awakening progress is a double stored in the weapon's custom data. `onKill` adds 1 per kill and
 * `onDamageDealt` adds the damage dealt, but only the call matching the definition's mode counts,
 * and a weapon bound to someone else does not grow. Once progress reaches the configured count,
 * the stack is rebuilt as the target item, keeps the player's state without the progress, and
 * replaces the original stack object in the hand or inventory slot where it is found.
 */
package com.jalvezo.tools.awaken

import com.jalvezo.tools.bind.BindingHandler
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.state.StackStatePreserver
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import org.slf4j.LoggerFactory

/**
 * Awakening: kills (mode `kills`, the default) or damage dealt (mode `damage`) fill
 * `fiw_awaken_progress`; at `count` the stack becomes the `into` item, keeping its player state
 * but not the progress.
 */
object AwakeningHandler {

    /**
     * Public so other code can read or write the same progress entry.
     */
    const val PROGRESS_KEY = "fiw_awaken_progress"
    private val logger = LoggerFactory.getLogger("fiw-tools/awakening")

    /**
     * Each kill adds exactly 1.0.
     */
    fun onKill(player: ServerPlayer, weapon: ItemStack, victim: LivingEntity) = progress(player, weapon, false, 1.0)

    fun onDamageDealt(player: ServerPlayer, weapon: ItemStack, amount: Float) =
        progress(player, weapon, true, amount.toDouble())

    private fun progress(player: ServerPlayer, weapon: ItemStack, damage: Boolean, add: Double) {
        // An empty stack or a non-positive amount changes nothing.
        if (weapon.isEmpty || add <= 0.0) return
        val def = FiwItems.fiwId(weapon)?.let(ItemRegistry::byId) ?: return
        val cfg = def.awakening ?: return
        // Only a mode of "damage" (any case) counts damage calls; every other mode counts kills.
        if (cfg.mode.equals("damage", ignoreCase = true) != damage) return
        // A weapon bound to someone else does not grow for a thief.
        if (BindingHandler.blocksUse(player, weapon, def)) return
        // A weapon with no custom data starts from an empty tag at progress 0.
        val tag = (weapon.get(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY).copyTag()
        // Example: with count 50, a stored 49.5 plus a 0.5 hit gives 50.0, which triggers the
        // awakening.
        val next = tag.getDoubleOr(PROGRESS_KEY, 0.0) + add
        tag.putDouble(PROGRESS_KEY, next)
        weapon.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
        // The updated tag is passed on so the rebuilt item gets the player's state from it.
        if (next >= cfg.count) awaken(player, weapon, tag, cfg.into)
    }

    /** Rebuilds [weapon] as [intoId] and puts it back where the weapon was. */
    private fun awaken(player: ServerPlayer, weapon: ItemStack, oldTag: CompoundTag, intoId: String?) {
        // When the target is missing, the progress stays at or above count, so every later kill or
        // hit tries again and logs again.
        val into = intoId?.let(ItemRegistry::byId)
            ?: return logger.warn("Awakening target '$intoId' is not a loaded item")
        val registries = player.level().registryAccess()
        val rebuilt = ItemBuilder.build(into, weapon.count, registries) ?: return
        // `carryAwakenProgress = false` makes the new item start its own progress from zero.
        StackStatePreserver.carry(weapon, oldTag, rebuilt, into, registries, carryAwakenProgress = false)
        // The exact stack object is looked up by identity: main hand, then offhand, then each
        // inventory slot. If it is found nowhere, nothing is replaced.
        when {
            player.mainHandItem === weapon -> player.setItemInHand(InteractionHand.MAIN_HAND, rebuilt)
            player.offhandItem === weapon -> player.setItemInHand(InteractionHand.OFF_HAND, rebuilt)
            else -> {
                val inv = player.inventory
                val slot = (0 until inv.containerSize).firstOrNull { inv.getItem(it) === weapon } ?: return
                inv.setItem(slot, rebuilt)
            }
        }
        // The `true` flag shows the message above the hotbar, not in chat; the item's id is used
        // when it has no display name.
        player.displayClientMessage(TextParser.parse("&6&lAwakened! &eYour weapon became ${into.displayName ?: into.id}&e."), true)
    }
}

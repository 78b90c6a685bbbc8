package com.jalvezo.tools.stance

import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

object StanceHandler {

    /** Custom-data key storing a weapon's currently active stance. */
    const val STANCE_KEY = "fiw_stance"

    /**
     * The active stance of [stack], defaulting to the weapon's first declared stance
     * when none has been set yet.
     */
    fun activeStance(stack: ItemStack, def: ItemDefinition): String? {
        val first = def.stances.firstOrNull() ?: return null
        val stored = stack.get(DataComponents.CUSTOM_DATA)
            ?.copyTag()?.getString(STANCE_KEY)?.orElse(null) ?: return first
        // The stored name matches case-insensitively but is returned with its stored casing; a
        // name no longer declared falls back to the first stance.
        return if (def.stances.any { it.equals(stored, ignoreCase = true) }) stored else first
    }

    /**
     * Handles a swap-hands keypress. While [player] is crouching with a weapon that has
     * at least two stances, swaps to the next stance, announces it and returns `true`.
     * Returns `false` otherwise.
     */
    fun onSwapHands(player: ServerPlayer): Boolean {
        if (!player.isShiftKeyDown) return false
        val stack = player.mainHandItem
        if (stack.isEmpty) return false
        val def = ItemRegistry.byId(FiwItems.fiwId(stack) ?: return false) ?: return false
        if (def.stances.size < 2) return false

        val current = activeStance(stack, def)
        // Guards the -1 from indexOfFirst, so an unmatched name advances to the second stance.
        val index = def.stances.indexOfFirst { it.equals(current, ignoreCase = true) }.coerceAtLeast(0)
        // Wraps around, e.g. with 3 stances index 2 gives (2 + 1) % 3 = 0.
        val next = def.stances[(index + 1) % def.stances.size]

        // A stack without custom data keeps its stance and the keypress is reported as unhandled.
        val tag = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: return false
        tag.putString(STANCE_KEY, next)
        // copyTag returns a copy, so the edited tag must be set back on the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))

        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(TextParser.parse("&7Stance: &f&l$next"), true)
        player.level().playSound(null, player.x, player.y, player.z,
            SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8f, 1.4f)
        return true
    }
}

package com.jalvezo.tools.util

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/** Drops the mod makes on a player's behalf, such as crafting remainders with no room left. */
object InternalDrops {

    /** Spawns [stack] as an item entity at the player, like a plain throw. */
    @JvmStatic
    fun drop(player: ServerPlayer, stack: ItemStack) {
        player.drop(stack, false)
    }
}

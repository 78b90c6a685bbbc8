package com.jalvezo.tools.infinite

import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponents
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.UseRemainder

/**
 * `infinite` items leave themselves behind when used up, through the use-remainder component.
 * Mode `damage` wears the remainder by one point and leaves none once it would break.
 */
object InfiniteItems {

    /** Re-arms [stack]'s remainder from its current state; does nothing without `infinite`. */
    fun applyUseRemainder(stack: ItemStack, def: ItemDefinition, registries: HolderLookup.Provider) {
        val infinite = def.infinite ?: return
        // One item comes back, so a larger stack is not duplicated; the copy carries no remainder
        // of its own, which would nest without end.
        val copy = stack.copyWithCount(1)
        copy.remove(DataComponents.USE_REMAINDER)
        if (infinite.mode.equals("damage", ignoreCase = true) && copy.isDamageableItem) {
            val worn = copy.damageValue + 1
            if (worn >= copy.maxDamage) {
                stack.remove(DataComponents.USE_REMAINDER)
                return
            }
            copy.damageValue = worn
        }
        stack.set(DataComponents.USE_REMAINDER, UseRemainder(copy))
    }

    /**
     * After a use finishes, the remainder that replaced the stack, or the copy a larger stack left
     * in another slot, has none of its own; this arms every infinite item in the inventory again
     * so the next use leaves one behind too.
     */
    @JvmStatic
    fun rearm(player: ServerPlayer) {
        for (stack in (0 until player.inventory.containerSize).map(player.inventory::getItem)) {
            val def = FiwItems.fiwId(stack)?.let(ItemRegistry::byId) ?: continue
            if (def.infinite != null) applyUseRemainder(stack, def, player.level().registryAccess())
        }
    }
}

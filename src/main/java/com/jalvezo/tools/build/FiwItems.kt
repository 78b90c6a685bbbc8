package com.jalvezo.tools.build

import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack

/** Recognises FIW stacks by the `fiw_tools_id` that [ItemBuilder] stamps into custom data. */
object FiwItems {

    /** True when [stack] carries a fiw id, registered or not. */
    @JvmStatic
    fun isFiwItem(stack: ItemStack): Boolean = fiwId(stack) != null

    /** The stamped fiw id, or null for empty, vanilla or id-less stacks. */
    fun fiwId(stack: ItemStack): String? =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString(ItemBuilder.FIW_TOOLS_ID_KEY)
            ?.orElse(null)?.takeIf { it.isNotEmpty() }
}

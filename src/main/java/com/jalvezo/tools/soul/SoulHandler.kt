package com.jalvezo.tools.soul

import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/** Souls stored on an item in `fiw_souls`, capped by the definition's soulCapacity. */
object SoulHandler {

    const val SOULS_KEY = "fiw_souls"

    fun getSouls(stack: ItemStack): Int =
        stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getInt(SOULS_KEY)?.orElse(0) ?: 0

    /** Adds one soul below [cap]; false (and no change) when already full. */
    fun addSoul(stack: ItemStack, cap: Int): Boolean {
        val souls = getSouls(stack)
        if (souls >= cap) return false
        write(stack, souls + 1)
        return true
    }

    /** Spends [amount] souls; false (and no change) when the item holds fewer. */
    fun spendSouls(stack: ItemStack, amount: Int): Boolean {
        val souls = getSouls(stack)
        if (amount <= 0 || souls < amount) return false
        write(stack, souls - amount)
        return true
    }

    private fun write(stack: ItemStack, souls: Int) {
        val tag = (stack.get(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY).copyTag()
        tag.putInt(SOULS_KEY, souls)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }
}

package com.jalvezo.tools.util

import net.minecraft.core.Holder

/** Unwraps registry holders in one place. */
object HolderAccess {
    fun <T> value(holder: Holder<T>): T = holder.value()
}

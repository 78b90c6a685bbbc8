package com.jalvezo.tools.util

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

/** Turns `&` legacy codes (`&0`-`&f` colours, `&k`-`&o` formats, `&r` reset) into styled text. */
object TextParser {

    /**
     * A colour code starts a fresh style, as in legacy chat; formats stack until the next colour
     * or `&r`. An `&` not followed by a known code stays literal.
     */
    fun parse(text: String): MutableComponent {
        val root = Component.empty()
        val formats = ArrayList<ChatFormatting>()
        val run = StringBuilder()
        fun flush() {
            if (run.isEmpty()) return
            root.append(Component.literal(run.toString()).withStyle(*formats.toTypedArray()))
            run.setLength(0)
        }
        var i = 0
        while (i < text.length) {
            val code = if (text[i] == '&' && i + 1 < text.length) ChatFormatting.getByCode(text[i + 1].lowercaseChar()) else null
            if (code == null) {
                run.append(text[i++])
                continue
            }
            flush()
            if (code.isColor || code == ChatFormatting.RESET) formats.clear()
            if (code != ChatFormatting.RESET) formats += code
            i += 2
        }
        flush()
        return root
    }
}

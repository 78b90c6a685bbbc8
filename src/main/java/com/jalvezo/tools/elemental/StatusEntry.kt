package com.jalvezo.tools.elemental

/** Tracks a single active elemental status on a specific entity. */
internal data class StatusEntry(
    var ticksLeft: Int,
    var effectTimer: Int = 0,
)

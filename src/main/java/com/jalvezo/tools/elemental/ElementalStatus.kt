package com.jalvezo.tools.elemental

/** Transient elemental status effects that linger on mobs. */
enum class ElementalStatus {
    /** Slowness + periodic snowflake particles. */
    FROZEN,
    /** Water drip particles. */
    SOAKED,
    /** Electric spark particles + periodic 1-HP pulse. */
    SHOCKED,
}

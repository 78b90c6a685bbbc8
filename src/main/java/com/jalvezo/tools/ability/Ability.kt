package com.jalvezo.tools.ability

/**
 * One tool behaviour, run with everything it needs in an AbilityContext.
 */
interface Ability {
    /** Whether the ability actually fired. */
    fun execute(ctx: AbilityContext): Boolean
}

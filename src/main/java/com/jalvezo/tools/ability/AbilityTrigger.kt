package com.jalvezo.tools.ability

/** The event an ability entry fires on (`trigger` in the item config). */
enum class AbilityTrigger {
    ON_RIGHT_CLICK, ON_SHIFT_RIGHT_CLICK, ON_ATTACK, ON_KILL, ON_BOSS_KILL, ON_CONSUME, ON_PICKUP, ON_DROP,
    ON_DEATH, ON_RESPAWN, ON_LEAVE_DIMENSION, ON_ENTER_DIMENSION, ON_EQUIP, ON_UNEQUIP, ON_HURT, ON_SHOOT,
    ON_ARROW_HIT, ON_SHIELD_BLOCK, ON_CRIT, ON_BLOCK_PLACE, ON_FALL, ON_CHARGE_RELEASE, ON_BLOCK_BREAK;

    companion object {
        /** Case-insensitive; `-` and spaces read as `_` and the `ON_` prefix is optional. Unknown gives null. */
        fun parse(s: String): AbilityTrigger? {
            val n = s.trim().uppercase().replace('-', '_').replace(' ', '_')
            return entries.firstOrNull { it.name == n || it.name == "ON_$n" }
        }
    }
}

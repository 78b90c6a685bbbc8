package com.jalvezo.tools.ability

/** The event an ability entry fires on (`trigger` in the item config). */
enum class AbilityTrigger {
    ON_RIGHT_CLICK, ON_SHIFT_RIGHT_CLICK, ON_ATTACK, ON_KILL, ON_BOSS_KILL, ON_CONSUME, ON_PICKUP, ON_DROP,
    ON_DEATH, ON_RESPAWN, ON_LEAVE_DIMENSION, ON_ENTER_DIMENSION, ON_EQUIP, ON_UNEQUIP, ON_HURT, ON_SHOOT,
    ON_ARROW_HIT, ON_SHIELD_BLOCK, ON_CRIT, ON_BLOCK_PLACE, ON_FALL, ON_CHARGE_RELEASE, ON_BLOCK_BREAK;

    companion object {
        /** The value named by [s], matched case-insensitively; unknown gives null. */
        fun parse(s: String): AbilityTrigger? = entries.firstOrNull { it.name.equals(s.trim(), ignoreCase = true) }
    }
}

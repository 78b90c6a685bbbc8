package com.jalvezo.tools.ability

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.player.Player

/** Which entities an area ability touches (`affects` param). */
enum class AffectScope {
    ALL, ALLIES, HOSTILES, MOBS, PLAYERS;

    /**
     * Allies are players and the caster's tamed pets, hostiles are [Enemy] mobs, mobs are
     * non-players other than the caster's pets.
     */
    fun matches(caster: Entity, e: Entity): Boolean {
        val pet = (e as? TamableAnimal)?.owner === caster
        return when (this) {
            ALL -> true
            ALLIES -> e is Player || pet
            HOSTILES -> e is Enemy
            MOBS -> e !is Player && !pet
            PLAYERS -> e is Player
        }
    }

    companion object {
        /** The scope named by [s], matched case-insensitively; unknown gives null. */
        fun parse(s: String): AffectScope? = entries.firstOrNull { it.name.equals(s.trim(), ignoreCase = true) }
    }
}

/*
 * Makes every living Enemy mob near the player target that player, then shows angry particles and
 * plays a sonic-boom sound.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.phys.AABB

/** Forces nearby hostile mobs to target the caster. */
object TauntAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = optD(ctx.params, "radius", 12.0)
        val player = ctx.player
        val world = ctx.world
        // ofSize is centred on the player, so a radius of 12 gives a 24×12×24 box: 12 blocks out
        // sideways but only 6 up or down.
        val box = AABB.ofSize(player.position(), radius * 2, radius, radius * 2)
        val mobs = world.getEntitiesOfClass(Mob::class.java, box) { it.isAlive && it is Enemy }
        for (mob in mobs) mob.target = player
        repeat(20) {
            world.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                player.x + (Math.random() - 0.5) * 2, player.y + 1.5 + Math.random(),
                player.z + (Math.random() - 0.5) * 2, 1, 0.0, 0.0, 0.0, 0.0)
        }
        world.playSound(null, player.x, player.y, player.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.5f, 1.4f)
        // The effects play either way, but the result is true only if at least one mob was
        // taunted.
        return mobs.isNotEmpty()
    }
}

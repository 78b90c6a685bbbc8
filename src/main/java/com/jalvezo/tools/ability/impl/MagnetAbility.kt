/*
 * Pulls living item entities and experience orbs near the caster toward a point half a block above
 * the caster's feet by overwriting their velocity. It reports success only if at least one entity
 * was pushed.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.phys.AABB

object MagnetAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val radius = ctx.params.optD("radius", 6.0)
        val caster = ctx.player
        val level = ctx.world
        val to = caster.position().add(0.0, 0.5, 0.0)
        // The search area is a cube with edge radius*2 centred on the caster, so with radius 6 a
        // corner entity about 10.4 blocks away is still caught.
        val box = AABB.ofSize(caster.position(), radius * 2, radius * 2, radius * 2)
        var moved = false
        for (e in level.getEntitiesOfClass(ItemEntity::class.java, box) { it.isAlive }) {
            // Items within 1.2 blocks are left alone; orbs get no such check.
            if (e.position().distanceTo(caster.position()) < 1.2) continue
            // Each pull sets a velocity of 0.25 blocks per tick aimed at the caster, replacing the
            // entity's current motion.
            e.deltaMovement = to.subtract(e.position()).normalize().scale(0.25)
            moved = true
        }
        for (xp in level.getEntitiesOfClass(ExperienceOrb::class.java, box) { it.isAlive }) {
            xp.deltaMovement = to.subtract(xp.position()).normalize().scale(0.25)
            moved = true
        }
        return moved
    }
}

package com.jalvezo.tools.projectile

import com.jalvezo.tools.ability.AbilityDispatcher
import com.jalvezo.tools.build.FiwItems
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.projectile.arrow.AbstractArrow

// Catches AbstractArrow entities as they load on the server. If the arrow
// was shot by a player from a FIW weapon, stamps a dedupe tag so a later
// reload does not fire again, then hands the shot off to
// AbilityDispatcher.onShoot.
object ProjectileHooks {
    private const val SHOT_TAG = "fiw_shot_dispatched"

    fun onEntityLoad(entity: Entity) {
        if (entity !is AbstractArrow) return
        if (entity.level().isClientSide) return
        // Entity tags are saved with the entity, so an arrow reloaded from a chunk still carries
        // the tag and is skipped.
        if (entity.tags.contains(SHOT_TAG)) return

        val player = entity.owner as? ServerPlayer ?: return
        val weapon = entity.weaponItem ?: return
        if (!FiwItems.isFiwItem(weapon)) return
        // Tagged before dispatching, so the arrow stays marked even if onShoot throws.
        entity.addTag(SHOT_TAG)
        AbilityDispatcher.onShoot(player, weapon)
    }
}

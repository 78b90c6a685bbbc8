package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.soul.SoulHandler
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Adds a soul to the held item, up to the item definition's soul capacity, and tells the
 * player the new count. Fails when the item has no capacity or the soul could not be added.
 */
object SoulCollectorAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        // Only items that have an id and a registry entry can collect souls.
        val id = FiwItems.fiwId(ctx.stack) ?: return false
        val cap = ItemRegistry.byId(id)?.soulCapacity ?: return false
        // A capacity of zero or less means this item never collects.
        if (cap <= 0) return false
        // The capacity is passed in as the limit. A false result fails the ability with no
        // particles, sound or message.
        val earned = SoulHandler.addSoul(ctx.stack, cap)
        if (!earned) return false
        // The count is read after adding, so the message shows the new total.
        val souls = SoulHandler.getSouls(ctx.stack)
        val world = ctx.world
        world.sendParticles(
            ParticleTypes.SOUL,
            ctx.player.x,
            ctx.player.y + 1.2,
            ctx.player.z,
            6,
            0.3,
            0.5,
            0.3,
            0.03,
        )
        world.playSound(null, ctx.player.x, ctx.player.y, ctx.player.z, SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 0.5f, 1.4f)
        ctx.player.sendSystemMessage(Component.literal("§5Soul absorbed §8($souls/$cap)"))
        return true
    }
}

/*
 * Calls a lightning bolt down on the context's target, deals a set amount of player-attack damage
 * to it, and scatters accent particles around it. Whether the bolt is only visual, how much damage
 * is dealt and which particle is used all come from the ability parameters.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optParticle
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.entity.EntitySpawnReason
import net.minecraft.world.entity.EntityType

object LightningStrikeAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        // Without a target nothing is spawned and the cast reports failure.
        val t = ctx.target ?: return false
        val dmg = ctx.params.optF("damage", 3.0f)
        val cosmetic = ctx.params.optB("cosmetic", true)
        val accent = ctx.params.optParticle("particle", ParticleTypes.ELECTRIC_SPARK)
        val bolt = EntityType.LIGHTNING_BOLT.create(ctx.world, EntitySpawnReason.TRIGGERED) ?: return false
        bolt.setPos(t.x, t.y, t.z)
        // A visual-only bolt does not hit or ignite anything itself, so by default the damage
        // comes only from the hurtServer call below.
        if (cosmetic) bolt.setVisualOnly(true)
        ctx.world.addFreshEntity(bolt)
        // The damage is credited to the caster as a player attack, separately from whatever a
        // non-cosmetic bolt does.
        t.hurtServer(ctx.world, ctx.world.damageSources().playerAttack(ctx.player), dmg)
        // Accent particles scattered around the target.
        repeat(24) {
            // Offsets put each particle within ±0.8 blocks horizontally and 0 to 2 blocks above
            // the target's feet.
            val dx = (Math.random() - 0.5) * 1.6
            val dy = Math.random() * 2.0
            val dz = (Math.random() - 0.5) * 1.6
            ctx.world.sendParticles(accent, t.x + dx, t.y + dy, t.z + dz, 1, 0.0, 0.0, 0.0, 0.0)
        }
        return true
    }
}

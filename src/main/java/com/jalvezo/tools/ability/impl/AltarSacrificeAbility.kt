/*
 * Sacrifices a nearly dead non-player mob to buff the caster. It takes the target from the
 * context, or else the living entity the caster looks at within range. It then checks the health
 * ratio, deals overwhelming magic damage and grants healing, strength and absorption with effects.
 * Each rejection returns false before any damage or buff is applied.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.pickLookedAtLiving
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player

object AltarSacrificeAbility : Ability {

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world

        // The context target wins. The look-based pick uses a default range of 5 blocks. When
        // neither finds an entity, the caster gets an action-bar message.
        val target = ctx.target
            ?: pickLookedAtLiving(world, player, p.optD("range", 5.0))
            ?: run { player.displayClientMessage(TextParser.parse("&5No offering in reach."), true); return false }

        // Offerings must be other mobs; the caster can't sacrifice themselves or other players.
        if (target is Player) return false

        val healthThreshold = p.optF("threshold", 0.3f)
        // Rejects entities with no positive max health before dividing. With max 20 and threshold
        // 0.3, health 6 passes (ratio 0.3 is not above it) but 6.5 fails.
        if (target.maxHealth <= 0f || target.health / target.maxHealth > healthThreshold) {
            player.displayClientMessage(TextParser.parse("&5The offering must be near death."), true)
            return false
        }

        // The caster is both the direct and the causing entity. The amount is 100 times max health
        // (2000 for a 20-health mob), far above what remains.
        target.hurtServer(
            world, world.damageSources().indirectMagic(player, player), target.maxHealth * 100f
        )

        // One duration covers both the strength and absorption boons.
        val boonTicks = p.optI("boonTicks", 200)
        val heal = p.optF("heal", 6f)
        // A zero or negative heal param skips healing.
        if (heal > 0f) player.heal(heal)
        player.addEffect(MobEffectInstance(MobEffects.STRENGTH, boonTicks, p.optI("strength", 0), false, true))
        val absorption = p.optI("absorption", 1)
        // Amplifier is zero-based, so the default 1 gives Absorption II; a negative value skips
        // absorption entirely.
        if (absorption >= 0) player.addEffect(MobEffectInstance(MobEffects.ABSORPTION, boonTicks, absorption, false, true))

        // Particles are centred at the target's mid-height.
        world.sendParticles(ParticleTypes.SOUL, target.x, target.y + target.bbHeight * 0.5, target.z, 30, 0.3, 0.5, 0.3, 0.05)
        world.playSound(null, target.x, target.y, target.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0f, 0.7f)
        return true
    }
}

/*
 * Binds a looked-at or given living entity as a puppet and, while ChannelHandler runs the channel,
 * steers it along the caster's gaze. The caster is held still on each progress tick, the puppet is
 * found again by UUID and pushed horizontally, and a mob puppet is aimed at the nearest Enemy
 * around it. The glow effect and sound are applied only after the channel actually starts.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.ChannelHandler
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

/**
 * Marionette (channeled):
 * The caster fixes their gaze on a living target (another player only if "allowPlayers").
 * While channeling, the target is pushed where the caster looks at a fixed speed,
 * and a mob puppet is set to target the nearest nearby enemy.
 */
object MarionetteAbility : Ability {
    override fun execute(ctx: AbilityContext): Boolean {
        val caster = ctx.player
        val level = ctx.world
        val params = ctx.params

        // A caster already channeling cannot start a second Marionette.
        if (ChannelHandler.isChanneling(caster.uuid)) return false

        val range = params.optD("range", 8.0)
        // A target supplied by the context wins; otherwise a ray pick along the caster's gaze is
        // tried, and if both are null the caster is told and the cast fails.
        val target = ctx.target ?: pickLookedAt(level, caster, range) ?: run {
            caster.displayClientMessage(TextParser.parse("&5No puppet in your sight."), true)
            return false
        }
        if (target is Player && !params.optB("allowPlayers", false)) {
            caster.displayClientMessage(TextParser.parse("&5You cannot bind another soul."), true)
            return false
        }
        val speed = params.optD("speed", 0.35)
        // The channel length is clamped to 20..400 ticks, so 500 becomes 400 and 5 becomes 20.
        val dur = params.optI("channelTicks", 100).coerceIn(20, 400)
        val targetId = target.uuid

        val started = ChannelHandler.start(
            player = caster,
            durationTicks = dur,
            requireSneak = false,
            maxMove = 0.6,
            label = "&5Marionette",
            particle = ParticleTypes.WITCH,
            onProgress = { pl, _ ->
                pl.deltaMovement = Vec3.ZERO
                pl.hurtMarked = true
                val puppet = pl.level().getEntity(targetId) as? LivingEntity
                if (puppet != null && puppet.isAlive) {
                    // The puppet is looked up by UUID every tick; if it has died or is not found,
                    // the tick does nothing but the channel keeps running.
                    val look = pl.lookAngle
                    // Only the horizontal components follow the look vector, scaled by speed; the
                    // puppet's own vertical velocity is kept so gravity and jumps still apply.
                    puppet.deltaMovement = Vec3(look.x * speed, puppet.deltaMovement.y, look.z * speed)
                    puppet.hurtMarked = true
                    // Auto-target nearby hostiles.
                    if (puppet is Mob) {
                        // Candidates are living Enemy entities inside the puppet's box grown by 6
                        // blocks, excluding the puppet and caster; the closest by squared distance
                        // wins.
                        val nearby = (pl.level()
                            .getEntitiesOfClass(LivingEntity::class.java,
                                puppet.boundingBox.inflate(6.0)) { it != puppet && it != pl && it.isAlive && it is Enemy })
                            .minByOrNull { it.distanceToSqr(puppet) }
                        if (nearby != null) puppet.target = nearby
                    }
                    pl.level().sendParticles(ParticleTypes.WITCH,
                        puppet.x, puppet.y + puppet.bbHeight, puppet.z, 2, 0.2, 0.2, 0.2, 0.0)
                }
            },
            onComplete = { }
        )

        if (started) {
            // Glowing lasts exactly the clamped channel length, so it ends when the channel would.
            target.addEffect(MobEffectInstance(MobEffects.GLOWING, dur, 0, false, false))
            level.playSound(null, caster.x, caster.y, caster.z,
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 0.8f, 1.2f)
        }
        return started
    }

    /**
     * Casts a ray of length range from the caster's eyes along the look direction and returns the
     * living entity whose slightly enlarged box it enters first. The broad box sweeps the caster's
     * box along the ray before each candidate is clipped; with hits at 3 and 5 blocks, the one at
     * 3 is returned.
     */
    private fun pickLookedAt(level: ServerLevel, caster: ServerPlayer, range: Double): LivingEntity? {
        val from = caster.eyePosition
        val look = caster.lookAngle.normalize()
        val to = from.add(look.scale(range))
        val box = caster.boundingBox.expandTowards(look.scale(range)).inflate(1.0)
        var best: LivingEntity? = null
        var bestDist = Double.MAX_VALUE
        for (e in level.getEntitiesOfClass(LivingEntity::class.java, box) { it != caster && it.isAlive }) {
            val hit = e.boundingBox.inflate(0.3).clip(from, to)
            if (hit.isPresent) {
                val d = hit.get().distanceTo(from)
                if (d < bestDist) { bestDist = d; best = e }
            }
        }
        return best
    }
}

/*
 * Spawns temporary helper mobs around the player and tracks them in a shared list until they
 * expire. execute creates up to eight in a ring, tags them and records each one. tick, called
 * repeatedly, drops dead entries, counts down lifetimes, poofs expired mobs and retargets every
 * twentieth call. onEntityLoad discards tagged mobs the list does not hold, and all list access is
 * synchronized on summons.
 */
package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.optParticle
import com.jalvezo.tools.util.HolderAccess
import com.google.gson.JsonObject
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntitySpawnReason
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.phys.AABB
import java.util.UUID

/**
 * Spawns friendly temporary minions next to the caster. They auto-expire
 * after `duration` ticks (with a small poof), get tagged so we can identify them, and
 * are re-targeted toward whatever last hurt the owner (otherwise nearest hostile).
 *
 * Params: entity id (minecraft:wolf), count (1-8), duration in ticks (20-72000),
 * spawnRadius, particle, sound, soundVolume, soundPitch.
 */
object SummonAbility : Ability {

    /**
     * Scoreboard tag on every summon; onEntityLoad and the hostile search in retarget use it to
     * tell summons apart.
     */
    private const val TAG = "fiw_summon"
    /**
     * The world is stored because retarget and poof later run from tick with no context, and the
     * owner is looked up again by UUID each time.
     */
    private class Summon(val world: ServerLevel, val mob: Mob, val ownerUuid: UUID, var ticksLeft: Int)
    private val summons = mutableListOf<Summon>()
    private var retargetCounter = 0
    /**
     * retargetCounter runs 1 to 20 and then resets, so retargeting happens on every twentieth
     * tick() call while lifetimes drop on every call.
     */
    private const val RETARGET_TICKS = 20

    fun tick() {
        synchronized(summons) {
            retargetCounter++
            val doRetarget = retargetCounter >= RETARGET_TICKS
            if (doRetarget) retargetCounter = 0
            val iter = summons.iterator()
            while (iter.hasNext()) {
                val s = iter.next()
                if (s.mob.isRemoved || !s.mob.isAlive) { iter.remove(); continue }
                // ticksLeft counts tick() calls, so a duration of 600 expires on the 600th call.
                s.ticksLeft--
                if (s.ticksLeft <= 0) {
                    poof(s)
                    s.mob.discard()
                    iter.remove()
                    continue
                }
                if (doRetarget) retarget(s)
            }
        }
    }

    /**
     * Only empties the list and leaves the mobs in the world; they keep their tag, so onEntityLoad
     * discards them when they next load.
     */
    fun clear() { synchronized(summons) { summons.clear() } }

    /** A tagged summon that loads without being in the active set is stale — discard it. */
    fun onEntityLoad(entity: Entity) {
        if (entity !is Mob || !entity.tags.contains(TAG)) return
        val known = synchronized(summons) { summons.any { it.mob === entity } }
        if (!known) entity.discard()
    }

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        // An invalid identifier or an unregistered entity type fails the ability before anything
        // spawns.
        val entityId = Identifier.tryParse(optS(p, "entity", "minecraft:wolf")) ?: return false
        val type = BuiltInRegistries.ENTITY_TYPE.get(entityId).orElse(null)?.let { HolderAccess.value(it) } ?: return false
        // Values are clamped rather than rejected: a count of 0 becomes 1, 20 becomes 8, and a
        // duration of 5 becomes 20.
        val count = optI(p, "count", 2).coerceIn(1, 8)
        val duration = optI(p, "duration", 600).coerceIn(20, 72000)
        val radius = optD(p, "spawnRadius", 1.8)
        val particle = optParticle(p, "particle", ParticleTypes.CLOUD)

        // The player's last attacker becomes the first target of every summon, but only if it is
        // alive and in this world.
        val target = player.lastHurtByMob?.takeIf { it.isAlive && it.level() === world }
        var spawned = 0
        for (i in 0 until count) {
            // A type that cannot be created or is not a Mob ends the loop.
            val entity = type.create(world, EntitySpawnReason.TRIGGERED) as? Mob ?: break
            // Summons are spaced evenly on a circle: with a count of 4 and a radius of 1.8, the
            // first lands 1.8 along +x and the second 1.8 along +z.
            val angle = Math.PI * 2 * i / count
            val x = player.x + Math.cos(angle) * radius
            val z = player.z + Math.sin(angle) * radius
            entity.snapTo(x, player.y, z, player.yRot, 0f)
            entity.addTag(TAG)
            (entity as? TamableAnimal)?.let {
                it.setTame(true, true); it.owner = player
            }
            target?.let { entity.target = it }
            // The entry is added before addFreshEntity, so onEntityLoad already knows the mob if
            // it runs during the add; the else branch removes the entry again if the add fails.
            synchronized(summons) { summons.add(Summon(world, entity, player.uuid, duration)) }
            if (world.addFreshEntity(entity)) {
                world.sendParticles(particle, x, player.y + 0.8, z, 12, 0.3, 0.5, 0.3, 0.02)
                spawned++
            } else {
                synchronized(summons) { summons.removeIf { it.mob === entity } }
            }
        }
        if (spawned == 0) return false
        soundById(optS(p, "sound", "minecraft:entity.evoker.cast_spell"))?.let {
            world.playSound(null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                optF(p, "soundVolume", 1f), optF(p, "soundPitch", 1f))
        }
        return true
    }

    /**
     * A live target is kept. Otherwise the owner's living attacker is used, unless it is this
     * summon. Failing that, the nearest living untagged Enemy in a 20×10×20 box is chosen, and if
     * there is none the target stays as it is.
     */
    private fun retarget(s: Summon) {
        val current = s.mob.target
        if (current != null && current.isAlive) return
        val owner = s.world.getPlayerByUUID(s.ownerUuid) as? ServerPlayer
        val ownerTarget = owner?.lastHurtByMob?.takeIf { it.isAlive && it !== s.mob }
        if (ownerTarget != null) { s.mob.target = ownerTarget; return }
        val nearest = s.world.getEntitiesOfClass(LivingEntity::class.java,
            AABB.ofSize(s.mob.position(), 20.0, 10.0, 20.0)
        ) { it is Enemy && it.isAlive && !it.tags.contains(TAG) }.minByOrNull {
            it.distanceToSqr(s.mob)
        }
        if (nearest != null) s.mob.target = nearest
    }

    private fun poof(s: Summon) {
        s.world.sendParticles(ParticleTypes.CLOUD, s.mob.x, s.mob.y + s.mob.bbHeight / 2, s.mob.z,
            16, 0.3, 0.4, 0.3, 0.02)
        s.world.playSound(null, s.mob.x, s.mob.y, s.mob.z, SoundEvents.ENDERMAN_TELEPORT,
            SoundSource.NEUTRAL, 0.6f, 1.4f)
    }

    private fun soundById(id: String): SoundEvent? {
        // An empty, unparsable or unregistered id gives null, so execute plays no sound.
        if (id.isEmpty()) return null
        return BuiltInRegistries.SOUND_EVENT.get(Identifier.tryParse(id) ?: return null)
            .orElse(null)?.let { HolderAccess.value(it) }
    }

    /**
     * Returns d when obj is null, the key is absent, or the value is not a primitive.
     */
    private fun optS(obj: JsonObject?, key: String, d: String): String =
        obj?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: d
}

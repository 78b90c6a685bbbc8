package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.ParticleSpec
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import com.jalvezo.tools.util.HolderAccess
import com.jalvezo.tools.util.TextParser
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.particles.PowerParticleOption
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * A shared schedulable engine for "N slash hits around / at a target over time".
 * Every knob is read with a per-ability default and an inline-param override.
 *
 * Each slash is an animated crescent blade sweep — a sequence of arc samples flashed over a few scheduler
 * ticks, with knockback and a per-slash "already hit" set so a sweep never double-damages — plus configurable
 * particle bursts fired alongside (optionally cycling between several distinct particle effects). Slashes run
 * on the server scheduler and outlive the ability cast.
 */
object SlashBarrage {

    /**
     * A particle burst descriptor: [particle] is emitted [amount] times with per-axis jitter
     * [hSpread]/[vSpread] and per-particle [speed], around the burst point.
     */
    data class Burst(val particle: ParticleOptions, val amount: Int, val hSpread: Double, val vSpread: Double, val speed: Double)

    /** How a list of bursts fires on each slash: [ALL] emits every burst every slash, [CYCLE] emits the next one in the list. */
    enum class BurstMode { ALL, CYCLE }

    /**
     * Per-ability defaults. [bursts] fire per-slash (the blade itself is always an animated sweep). [burstMode] controls
     * whether each slash emits all bursts or cycles one. Every field is overridable in the inline [AbilityContext.params].
     */
    class Defaults(
        /** per-slash rotation of the entire sweep plane, in degrees */
        val rolls: List<Double>,
        /** delay in ticks before the first slash fires */
        val startDelay: Int,
        /** ticks between slashes */
        val interval: Int,
        /** message sent to nearby players when the ability starts */
        val startMessage: String,
        /** sound played when the ability starts */
        val startSound: String,
        /** volume of the start sound */
        val startVolume: Float,
        /** pitch of the start sound */
        val startPitch: Float,
        /** particles to spawn per slash */
        val bursts: List<Burst>,
        /** whether each slash plays all burst particles or cycles through them */
        val burstMode: BurstMode,
        /** which entities are affected by the attack */
        val affects: AffectScope,
        /** whether the caster teleports behind the target after the last slash */
        val teleportBehind: Boolean,
        /** damage dealt by the final hit after the last slash */
        val finalDamage: Float,
    )

    // one in-flight slash: a blade line sweeping (rolled) across the arc plane over [duration] ticks; [tick]
    // advances each scheduler tick, [alreadyHit] stops double-hits within this sweep. The arc plane is rolled
    // about the reach direction by [rollRad], which also displaces the bowed arc out of the player's XZ plane.
    private class Slash(
        val world: ServerLevel, val owner: ServerPlayer,
        /** the anchor the sweep is measured from */
        val origin: Vec3,
        /** horizontal unit vector of the reach direction */
        val forward: Vec3,
        /** horizontal unit vector the blade sweeps across before the roll is applied */
        val right: Vec3,
        val arc: Double, val radius: Double, val damage: Float, val knockback: Double,
        val duration: Int, val points: Int, val yOffset: Double, val height: Double,
        /** roll of the whole sweep plane about the reach direction, in radians */
        val rollRad: Double, val hitRadius: Double,
        val arcParticles: List<Burst>, val affects: AffectScope,
        /** fraction (0..1) of damage dealt as magic damage instead of a normal player attack */
        val armorPierce: Double,
        var tick: Int = 0, val alreadyHit: MutableSet<UUID> = HashSet(),
    )

    // a pending barrage: either waiting out its start delay, mid-barrage, or waiting out its post-delay before the final hit
    private class Sequence(
        val world: ServerLevel, val owner: ServerPlayer,
        val target: LivingEntity?,
        val radiusMode: Boolean, val frontDistance: Double, val radius: Double, val affects: AffectScope,
        val rolls: List<Double>, val interval: Int,
        val width: Double, val arc: Double, val height: Double, val yOffset: Double,
        val damage: Float, val knockback: Double, val points: Int, val hitRadius: Double, val slashDuration: Int,
        val arcParticles: List<Burst>,
        val slashSound: SoundEvent?, val slashVolume: Float, val slashPitch: Float,
        val bursts: List<Burst>, val burstMode: BurstMode, val burstAtSelf: Boolean,
        val teleportBehind: Boolean, val behindDistance: Double, val finalDelay: Int, val finalDamage: Float,
        /** Fraction of final-hit damage that skips the target's armor, used by [dealDamage]. */
        val armorPierce: Double,
        /** Fraction of per-slash damage that skips the target's armor. */
        val slashArmorPierce: Double,
        /** Message sent to players within [finalMessageRadius] after the last slash. */
        val finalMessage: String,
        /** Radius within which players receive [finalMessage]. */
        val finalMessageRadius: Double,
        /** Sound played at the teleport destination. */
        val teleportSound: SoundEvent?,
        /** Volume of the [teleportSound]. */
        val teleportVolume: Float,
        /** Pitch of the [teleportSound]. */
        val teleportPitch: Float,
        /** Particles emitted at the caster after the teleport. */
        val teleportBurst: Burst?,
        var wait: Int,
        var slashIndex: Int = 0, var phase: Int = 0,
    )

    private val sequences = ArrayList<Sequence>()
    private val slashes = ArrayList<Slash>()

    // default blade particles
    private val DEFAULT_ARC = listOf(
        Burst(ParticleTypes.WITCH, 2, 0.05, 0.05, 0.0),
        Burst(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1f), 1, 0.02, 0.02, 0.01),
        Burst(ParticleTypes.ELECTRIC_SPARK, 1, 0.05, 0.05, 0.0),
    )

    /** Advance all in-flight sequences and slashes — called every server tick. */
    fun tick(): Unit = synchronized(this) {
        // Sequences step before slashes, so a slash spawned this tick gets its first step in this
        // same call. Removal happens only after stepping, so no slash is dropped before it has
        // swept.
        sequences.removeIf { !stepSequence(it) }
        slashes.forEach { it.tick++; stepSlash(it) }
        slashes.removeIf { it.tick >= it.duration }
    }

    /** Drops all in-flight sequences and slashes. */
    fun clear() = synchronized(this) { sequences.clear(); slashes.clear() }

    /**
     * Begins a barrage described by [d] (per-ability defaults), with inline [ctx] params overriding
     * every knob. [radiusMode] slashes every affected entity within "radius" and has no locked target;
     * otherwise it strikes the looked-at target — [AbilityContext.target], or the nearest entity in the
     * crosshair within "targetRange" (default 16) — if "affects" takes it in, else the slashes go ahead.
     * Sends the start message and sound when configured and
     * spawns one slash per element of "rolls". Returns true.
     */
    fun begin(ctx: AbilityContext, d: Defaults, radiusMode: Boolean): Boolean {
        val p = ctx.params;
        val player = ctx.player;
        val world = ctx.world
        val radius = p.optD("radius", 40.0)
        val affects = p.scope("affects", d.affects)

        // resolve the locked target for targeted (non-radius) barrages; null in radius mode or when
        // the affects scope excludes it
        val target =
            if (radiusMode) null else (ctx.target ?: findLookTarget(player, world, p.optD("targetRange", 16.0)))
                ?.takeIf { affects.matches(player, it) }

        // announce the attack + fire the start cue
        val startMessage = p.optS("startMessage", d.startMessage)
        val startMessageRadius = p.optD("startMessageRadius", 40.0)
        if (startMessage.isNotEmpty()) speak(world, player.position(), startMessageRadius, startMessage)
        soundById(p.optS("startSound", d.startSound))?.let {
            world.playSound(
                null, player.x, player.y, player.z, it, SoundSource.PLAYERS,
                p.optF("startSoundVolume", d.startVolume), p.optF("startSoundPitch", d.startPitch)
            )
        }

        // distance ahead of the player in the look direction used when there are no victims
        val frontDistance = p.optD("frontDistance", 3.0)

        // per-slash blade rolls + the sweep cadence
        val rolls = parseRolls(p, d.rolls)
        // Intervals below 1 are raised to 1.
        val interval = p.optI("slashInterval", d.interval).coerceAtLeast(1)

        // one full slash: reach length (width), sweep angle (arc), bow of the blade (height)
        // and the sweep plane's height above the anchor (yOffset)
        val width = p.optD("width", 6.0);
        val arc = p.optD("arc", 120.0);
        val height =
            p.optD("height", 1.0);
        val yOffset = p.optD("yOffset", 1.5)
        val damage = p.optF("damage", 4.0f);
        val knockback = p.optD("knockback", 0.3);
        // Points are held to 6..64, which bounds the particles and entity queries each slash makes
        // per tick.
        val points = p.optI("points", 24).coerceIn(6, 64);
        val hitRadius = p.optD("hitRadius", 1.0);
        // Keeping slashDuration at 1 or more keeps the progress division in stepSlash finite.
        val slashDuration = p.optI("slashDuration", 2).coerceIn(1, 30)
        val arcParticles = parseArcParticles(p)
        val slashSound = soundById(p.optS("slashSound", "minecraft:entity.player.attack.sweep"))
        val slashVolume = p.optF("slashSoundVolume", 1.0f);
        val slashPitch = p.optF("slashSoundPitch", 1.2f)

        // particle bursts per slash + how they fire + where they're spawned
        val bursts = parseBursts(p, "slashParticles", d.bursts)
        // Any particleMode other than "cycle" gives ALL.
        val burstMode =
            if (p.optS("particleMode", if (d.burstMode == BurstMode.ALL) "all" else "cycle") == "cycle") BurstMode.CYCLE else BurstMode.ALL
        // Any burstAt other than "target" emits at the caster.
        val burstAtSelf = p.optS("burstAt", "self") != "target"

        // optional teleport after the last slash + the final hit and its announcement
        val teleportBehind = p.optB("teleportBehind", d.teleportBehind)
        val behindDistance = p.optD("behindDistance", 2.0)
        val finalDelay = p.optI("finalDelay", 5).coerceAtLeast(0);
        val finalDamage = p.optF("finalDamage", d.finalDamage)
        val armorPierce = pierceFraction(p, "ignoreArmor", 1.0)
        val slashArmorPierce = pierceFraction(p, "slashIgnoreArmor", 0.0);
        val finalMessage = p.optS("finalMessage", "&c&lBehind you.")
        val finalMessageRadius = p.optD("finalMessageRadius", 20.0)
        val teleportSound = soundById(p.optS("teleportSound", "minecraft:entity.enderman.teleport"))
        val teleportVolume = p.optF("teleportSoundVolume", 1.0f);
        val teleportPitch = p.optF("teleportSoundPitch", 0.5f)
        val teleportBurst = parseBursts(
            p, "teleportParticles",
            listOf(Burst(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1f), 50, 1.0, 2.0, 0.0))
        ).firstOrNull()

        // The start delay becomes the sequence's first wait.
        val startDelay = p.optI("startDelay", d.startDelay).coerceAtLeast(0)
        // The same monitor guards the lists in tick and clear.
        synchronized(this) {
            sequences.add(
                Sequence(
                    world, player, target, radiusMode, frontDistance, radius, affects, rolls, interval,
                    width, arc,
                    height, yOffset, damage, knockback, points, hitRadius, slashDuration,
                    arcParticles, slashSound, slashVolume, slashPitch,
                    bursts, burstMode, burstAtSelf,
                    teleportBehind, behindDistance, finalDelay, finalDamage,
                    armorPierce, slashArmorPierce, finalMessage, finalMessageRadius,
                    teleportSound, teleportVolume, teleportPitch, teleportBurst,
                    startDelay
                )
            )
        }
        return true
    }

    // advances one sequence; returns false once it's fully finished and should be dropped
    private fun stepSequence(s: Sequence): Boolean {
        // The sequence drops once the caster is gone, dead or in another level. Slashes already in
        // flight are not checked against the owner and finish their sweep.
        if (s.owner.isRemoved || !s.owner.isAlive || s.owner.level() != s.world) return false
        // The wait counts down to 0 and the next step acts on the following tick, so actions land
        // wait+1 ticks apart. With slashInterval 1, slashes fire 2 ticks apart. A startDelay of 0
        // fires the first slash on the next tick.
        if (s.wait > 0) {
            s.wait--
            return true
        }
        when (s.phase) {
            0 -> return stepSlashing(s)
            1 -> {
                // the target may be gone by now — drop the sequence in that case
                if (!teleportAndAnnounce(s)) return false
                // The final hit comes finalDelay+1 ticks after the teleport.
                s.phase = 2; s.wait = s.finalDelay
                return true
            }

            2 -> {
                finalHit(s)
                return false
            }

            else -> return false
        }
    }

    // one slash of the slashing phase (or drop the sequence if its locked target is already gone)
    private fun stepSlashing(s: Sequence): Boolean {
        val locked = s.target
        // targeted: victims = the locked target (drop the barrage the moment it's gone); radius: victims =
        // every affected entity currently in the radius (empty if none); otherwise no victims
        val victims: List<LivingEntity>
        if (locked != null) {
            // A locked target that is gone ends the whole barrage at once, including the teleport
            // and final hit.
            if (locked.isRemoved || !locked.isAlive || locked.level() != s.world) return false
            victims = listOf(locked)
        } else {
            victims = if (s.radiusMode) victimsInRadius(s.world, s.owner, s.radius, s.affects) else emptyList()
        }

        // with no victims the slash is placed in front of the player, otherwise one slash per victim
        val roll = s.rolls[s.slashIndex]
        if(victims.isEmpty()){
            spawnFrontSlash(s, roll)
        }else{
            // In radius mode each victim gets its own slash, and alreadyHit is per slash. An
            // entity lying in several blades' paths can be struck once by each of them.
            victims.forEach { spawnSlash(s,it,roll) }
        }
        s.slashSound?.let {
            // In radius mode the slash sound plays once at the caster, however many victims there
            // are.
            val pos = if (locked != null) locked.position() else s.owner.position()
            s.world.playSound(null, pos.x, pos.y, pos.z, it, SoundSource.PLAYERS, s.slashVolume, s.slashPitch)
        }
        fireBursts(s)
        s.slashIndex++
        s.wait = s.interval
        // slashIndex reaching rolls.size ends the slashing phase. This keeps the rolls lookup
        // above in bounds for every slash.
        if (s.slashIndex >= s.rolls.size) {
            // Radius and front-only barrages always end here. A targeted barrage goes on to phase
            // 1 only if it teleports or has positive final damage. s.wait is still set to the
            // interval, so phase 1 runs interval+1 ticks after the last slash.
            if (locked == null || (!s.teleportBehind && !(s.finalDamage > 0f))) return false
            s.phase = 1
        }
        return true
    }

    // spawns one slash aimed at [victim] rolled by [rollDeg]: forward/right follow the player→victim line
    // (flattened to the horizontal plane, falling back to the player's look), recomputed each slash. The
    // anchor sits [Sequence.width] back from the victim's current position along that line.
    private fun spawnSlash(s: Sequence, victim: LivingEntity, rollDeg: Double) {
        val toTarget = victim.position().subtract(s.owner.position())
        val flat = Vec3(toTarget.x, 0.0, toTarget.z)
        // When the victim stands almost directly above or below the caster, the caster's look
        // direction is used. If that is vertical too, the slash is skipped.
        var rawFwd = if (flat.length() > 0.05) flat else Vec3(s.owner.lookAngle.x, 0.0, s.owner.lookAngle.z)
        if (rawFwd.length() < 0.01) return
        val fwd = rawFwd.normalize()
        // This rotates fwd 90 degrees about the vertical, so (1, 0, 0) gives (0, 0, 1).
        val rgt = Vec3(-fwd.z, 0.0, fwd.x)
        // The anchor sits width behind the victim, and the blade reaches radius = width. The
        // mid-sweep sample (angle 0) therefore lands on the victim. With width 6 and arc 120, the
        // ends sit 3 blocks forward and about 5.2 to either side.
        val tailPos = victim.position().subtract(fwd.scale(s.width))
        slashes.add(
            Slash(
                s.world, s.owner, tailPos, fwd, rgt, s.arc, s.width, s.damage, s.knockback, s.slashDuration,
                s.points, s.yOffset, s.height, Math.toRadians(rollDeg), s.hitRadius, s.arcParticles,
                s.affects, s.slashArmorPierce
            )
        )
    }

    /**
     * Spawns one slash [Sequence.frontDistance] ahead of the player in their current horizontal look
     * direction — used when a slash has no victims.
     */
    private fun spawnFrontSlash(s: Sequence, rollDeg: Double) {
        val player = s.owner
        val look = player.lookAngle;
        val rawFwd = Vec3(look.x, 0.0, look.z)
        if (rawFwd.length() < 0.01) return
        val fwd = rawFwd.normalize()
        val rgt = Vec3(-fwd.z, 0.0, fwd.x)
        // The mid-sweep sample lands frontDistance ahead of the player. With the defaults, 3 - 6
        // puts the anchor 3 blocks behind the player and the blade's middle 3 blocks in front.
        val frontAnchorPos = player.position().add(fwd.scale(s.frontDistance - s.width))
        slashes.add(
            Slash(
                s.world, player, frontAnchorPos, fwd, rgt, s.arc, s.width, s.damage, s.knockback, s.slashDuration,
                s.points, s.yOffset, s.height, Math.toRadians(rollDeg), s.hitRadius, s.arcParticles,
                s.affects, s.slashArmorPierce
            )
        )
    }

    // fires the configured bursts for this slash at the caster (or the target when burstAt is "target"),
    // raised by yOffset. ALL fires every burst; CYCLE fires bursts[slashIndex % bursts.size]
    // (slashIndex hasn't been incremented yet at this point).
    private fun fireBursts(s: Sequence) {
        val anchorPos = if (s.burstAtSelf || s.target == null) s.owner.position() else s.target.position()
        val at = anchorPos.add(0.0, s.yOffset, 0.0)
        when (s.burstMode) {
            BurstMode.ALL -> s.bursts.forEach { emitBurst(s.world, at, it) }
            BurstMode.CYCLE -> if (s.bursts.isNotEmpty()) emitBurst(s.world, at, s.bursts[s.slashIndex % s.bursts.size])
        }
    }

    // after the last slash: optionally teleports the caster behind the target, then sends the final message
    private fun teleportAndAnnounce(s: Sequence): Boolean {
        val target = s.target ?: return false
        // If the target is gone, the sequence ends without the final message or final hit.
        if (target.isRemoved || !target.isAlive || target.level() != s.world) return false

        if (s.teleportBehind) {
            val look = target.lookAngle;
            val rawFwd = Vec3(look.x, 0.0, look.z)
            // A target looking nearly straight up or down gives no usable facing, so the
            // caster-to-target line is used instead.
            val fwd =
                if (rawFwd.length() > 0.05) rawFwd.normalize()
                else target.position().subtract(s.owner.position()).let { Vec3(it.x, 0.0, it.z).normalize() }
            // behind the target, opposite to where it faces; if that spot is blocked, take its current position instead
            val backPosition = target.position().subtract(fwd.scale(s.behindDistance))
            // Only the feet block and the block above are checked. When those are blocked, the
            // caster lands on the target's own position.
            val dest = if (isOpen(s.world, backPosition)) backPosition else target.position()
            s.owner.teleportTo(dest.x, dest.y, dest.z)
            s.teleportSound?.let {
                s.world.playSound(
                    null, dest.x, dest.y, dest.z, it, SoundSource.PLAYERS,
                    s.teleportVolume, s.teleportPitch
                )
            }
            s.teleportBurst?.let { emitBurst(s.world, s.owner.position().add(0.0, 1.0, 0.0), it) }
        }
        if (s.finalMessage.isNotEmpty()) speak(s.world, s.owner.position(), s.finalMessageRadius, s.finalMessage)
        return true
    }

    // the final hit on the locked target, if it has any damage and the target is still there
    private fun finalHit(s: Sequence) {
        val target = s.target ?: return
        // Zero or negative final damage skips both the hit and its particles.
        if (s.finalDamage <= 0f || target.isRemoved || !target.isAlive || target.level() != s.world) return
        dealDamage(s.world, s.owner, target, s.finalDamage, s.armorPierce)
        s.world.sendParticles(
            ParticleTypes.CRIT, target.x, target.y + target.bbHeight / 2, target.z, 20, 0.4, 0.5, 0.4, 0.25
        )
    }

    // advances one in-flight slash by one tick: draws and hit-tests the arc samples between the
    // previous tick's progress and this tick's
    private fun stepSlash(f: Slash) {
        // Each slash is stepped exactly duration times, with tick running 1..duration, so progress
        // advances in equal slices from 0 to 1. With duration 2 and points 24, tick 1 covers
        // samples 0..13 and tick 2 covers 12..24. The boundary samples are drawn twice, but
        // alreadyHit keeps them from damaging twice.
        val prevProgress = (f.tick - 1).toDouble() / f.duration
        val progress = f.tick.toDouble() / f.duration
        val iFrom = (prevProgress * f.points).toInt()
        val iTo = minOf(f.points, (progress * f.points).toInt() + 1)
        // The range is inclusive and iTo is capped at points, so the last tick always draws the t
        // = 1 end of the blade.
        for (i in iFrom..iTo) {
            val t = i.toDouble() / f.points
            val pos = arcPoint(f, -f.arc / 2 + t * f.arc, t)
            f.arcParticles.forEach { b ->
                f.world.sendParticles(b.particle, pos.x, pos.y, pos.z, b.amount, b.hSpread, b.vSpread, b.hSpread, b.speed)
            }
            // Each sample tests a box 2*hitRadius wide that reaches 0.5 further up and down. With
            // hitRadius 1 that is 2 by 3 by 2 blocks.
            val hit = AABB(
                pos.x - f.hitRadius, pos.y - f.hitRadius - 0.5, pos.z - f.hitRadius,
                pos.x + f.hitRadius, pos.y + f.hitRadius + 0.5, pos.z + f.hitRadius
            )
            val struck = f.world.getEntitiesOfClass(
                LivingEntity::class.java,
                hit
            ) { it != f.owner && it.isAlive && it.uuid !in f.alreadyHit && f.affects.matches(f.owner, it) }
            for (victim in struck) {
                dealDamage(f.world, f.owner, victim, f.damage, f.armorPierce)
                f.alreadyHit.add(victim.uuid)
                if (f.knockback > 0.0) {
                    // This is the owner-to-victim direction at the moment of the hit. Only its
                    // horizontal parts scale the push, and the vertical lift is always 0.25.
                    val knockDir = victim.position().subtract(f.owner.position()).normalize()
                    victim.push(knockDir.x * f.knockback, 0.25, knockDir.z * f.knockback)
                    // Flagging the entity makes the changed velocity reach its client.
                    victim.hurtMarked = true
                }
                f.world.sendParticles(
                    ParticleTypes.CRIT, victim.x, victim.y + victim.bbHeight / 2, victim.z, 8, 0.3, 0.3, 0.3, 0.15
                )
            }
        }
    }

    // a point on the slash's bowed blade line: the sweep angle split into reach (forward) and lateral
    // parts at radius length, bulged by height at the middle of the sweep — then the lateral/bulge pair
    // is rolled by the slash's rollRad about the reach direction.
    private fun arcPoint(f: Slash, baseDeg: Double, progress: Double): Vec3 {
        val angle = Math.toRadians(baseDeg)
        val lateral = f.radius * sin(angle)
        val forwardDist = f.radius * cos(angle)
        // The bulge is 0 at both ends of the sweep and reaches the full height at progress 0.5.
        val bulge = f.height * sin(PI * progress)
        // roll about the reach (forward) axis
        val rolledLateral = lateral * cos(f.rollRad) - bulge * sin(f.rollRad)
        val rolledUp = lateral * sin(f.rollRad) + bulge * cos(f.rollRad)
        return Vec3(
            f.origin.x + f.forward.x * forwardDist + f.right.x * rolledLateral,
            f.origin.y + f.yOffset + rolledUp,
            f.origin.z + f.forward.z * forwardDist + f.right.z * rolledLateral,
        )
    }

    // applies [damage] to [target] on behalf of [owner], [pierce] (0-1) of it as magic damage:
    // 0 and 1 collapse to one hit (fully player attack / fully magic), fractions split it into two hits
    // with the invulnerability timer reset in between
    private fun dealDamage(world: ServerLevel, owner: ServerPlayer, target: LivingEntity, damage: Float, pierce: Double) {
        if (damage <= 0f) return
        val standard = world.damageSources().playerAttack(owner)
        val magic = world.damageSources().indirectMagic(owner, owner)
        when {
            pierce >= 1.0 -> target.hurtServer(world, magic, damage)
            pierce <= 0.0 -> target.hurtServer(world, standard, damage)
            else -> {
                val pierced = (damage * pierce).toFloat()
                target.hurtServer(world, standard, damage - pierced)
                // The second hit lands in the same tick. The invulnerability window opened by the
                // first hit would otherwise reduce or block it. For damage 10 and pierce 0.25, the
                // split is 7.5 standard plus 2.5 magic.
                target.invulnerableTime = 0
                target.hurtServer(world, magic, pierced)
            }
        }
    }

    /**
     * The armor-pierce knob as a 0..1 fraction: the [key] param accepts a fraction, a boolean, or a 0-100
     * percentage (values above 1 are read as percent).
     */
    private fun pierceFraction(p: JsonObject?, key: String, default: Double): Double {
        (p?.get(key) as? JsonPrimitive)?.let {
            if (it.isBoolean) return if (it.asBoolean) 1.0 else 0.0
            if (it.isNumber) {
                val raw = it.asDouble
                // A value of exactly 1 counts as a full fraction, not 1 percent. 0.5 and 50 both
                // give 0.5, 150 gives 1, and negatives give 0. Strings and other types fall back
                // to the default.
                return (if (raw > 1.0) raw / 100.0 else raw).coerceIn(0.0, 1.0)
            }
        }
        return default
    }

    // ----- targeting & messaging -----

    private fun victimsInRadius(
        world: ServerLevel,
        caster: ServerPlayer,
        radius: Double,
        affects: AffectScope
    ): List<LivingEntity> {
        // The cube narrows the entity query. The distance check then keeps a sphere measured
        // between feet positions.
        val box = AABB.ofSize(caster.position(), radius * 2, radius * 2, radius * 2)
        return world.getEntitiesOfClass(
            LivingEntity::class.java,
            box
        ) { it != caster && it.isAlive && it.position().distanceTo(caster.position()) <= radius && affects.matches(caster, it) }
    }

    // nearest living entity in the player's crosshair within [range] blocks — sweeps the look corridor
    // for entities, keeps the one closest to the eye whose expanded box the ray actually hits
    private fun findLookTarget(player: ServerPlayer, world: ServerLevel, range: Double): LivingEntity? {
        val eye = player.eyePosition
        val end = eye.add(player.lookAngle.normalize().scale(range))
        // The corridor is the player's box swept along the ray and widened by 1, so nearby
        // candidates are not missed before the exact clip test.
        val corridor = player.boundingBox.expandTowards(end.subtract(eye)).inflate(1.0)
        var best: LivingEntity? = null
        var bestDist = Double.MAX_VALUE
        for (e in world.getEntitiesOfClass(
            LivingEntity::class.java,
            corridor
        ) { it != player && it.isAlive }) {
            // Each candidate's box is grown by 0.3 and clipped against the eye-to-end segment. The
            // nearest hit point wins, compared by squared distance.
            val hit = e.boundingBox.inflate(0.3).clip(eye, end).orElse(null) ?: continue
            val dist = eye.distanceToSqr(hit)
            if (dist < bestDist) {
                bestDist = dist; best = e
            }
        }
        return best
    }

    // sends the (color-coded) line to every player within [radius] of [at]
    private fun speak(world: ServerLevel, at: Vec3, radius: Double, message: String) {
        val line = TextParser.parse(message)
        // Distance is measured from [at], which callers pass as the caster's feet position.
        world.players().forEach { if (it.position().distanceTo(at) <= radius) it.sendSystemMessage(line) }
    }

    /**
     * An empty, unparsable or unregistered id gives null, and callers then play no sound.
     */
    private fun soundById(id: String): SoundEvent? { return if (id.isEmpty()) null else BuiltInRegistries.SOUND_EVENT
        .get(Identifier.tryParse(id) ?: return null).orElse(null)?.let {
            HolderAccess.value(it)
        } }

    private fun emitBurst(world: ServerLevel, at: Vec3, b: Burst) =
        world.sendParticles(b.particle, at.x, at.y, at.z, b.amount, b.hSpread, b.vSpread, b.hSpread, b.speed)

    // true when neither the block at [pos] nor the one above it has a collision shape
    private fun isOpen(world: ServerLevel, pos: Vec3): Boolean {
        val feet = BlockPos.containing(pos)
        return world.getBlockState(feet).getCollisionShape(world, feet).isEmpty &&
                world.getBlockState(feet.above()).getCollisionShape(world, feet.above()).isEmpty
    }

    // ----- params -----

    private fun parseRolls(p: JsonObject, default: List<Double>, ): List<Double> {
        val custom = p.getAsJsonArray("rolls")?.map { it.asDouble }
        // A missing or empty "rolls" array uses the ability's default rolls.
        return if (custom.isNullOrEmpty()) default else custom
    }

    /**
     * The blade's own particles: an "arcParticles" array (each entry fires at every sampled point) if present,
     * else a single "arcParticle" string fired once per point, else the default.
     */
    private fun parseArcParticles(p: JsonObject): List<Burst> {
        // When "arcParticles" is present it wins over "arcParticle".
        if (p.has("arcParticles")) return parseBursts(p, "arcParticles", DEFAULT_ARC)
        (p["arcParticle"] as? JsonPrimitive)?.asString?.let {
            return listOf(Burst(ParticleSpec.parse(it), 1, 0.0, 0.0, 0.0))
        }
        return DEFAULT_ARC
    }

    // an array under [key], each entry either a particle-id string (a 5-burst at default spread) or an
    // object with "particle", "amount", "hSpread", "vSpread" and "speed"; falls back to [default] when
    // absent, not an array, or when nothing could be read.
    private fun parseBursts(p: JsonObject, key: String, default: List<Burst>): List<Burst> {
        val arr = p.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return default
        val out = ArrayList<Burst>()
        // Entries that are neither strings nor objects are skipped.
        for (el in arr) {
            when {
                el.isJsonPrimitive -> out.add(
                    Burst(ParticleSpec.parse(el.asString), 5, 0.1, 0.1, 0.0))

                el.isJsonObject -> {
                    val o = el.asJsonObject
                    out.add(
                        Burst(
                            ParticleSpec.parse((o["particle"] as? JsonPrimitive)?.asString),
                            o.optI("amount", 5), o.optD("hSpread", 0.1), o.optD("vSpread", 0.1),
                            o.optD("speed", 0.0)
                        )
                    )
                }
            }
        }
        // An empty or fully unreadable array gives [default], not an empty list.
        return out.ifEmpty { default }
    }

    private fun JsonObject?.optS(key: String, default: String): String =
        (this?.get(key) as? JsonPrimitive)?.asString ?: default
}

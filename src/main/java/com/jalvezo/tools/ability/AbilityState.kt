package com.jalvezo.tools.ability

import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Runtime state of the stateful abilities, keyed by entity UUID: last damage tick (combat
 * detection), aegis pools, bleeds, parry and riposte, blood debt, sanguine marks and tethers,
 * shades. Times are absolute game times; an entry is live while the game time is below its end.
 * [tick] runs the timed parts, [onDamage] the damage-taken parts.
 */
object AbilityState {
    /** A phase-shade marker (lazy expiry, see PhaseShadeAbility). */
    data class ShadeEntry(val x: Double, val y: Double, val z: Double, val dimension: ResourceKey<Level>, val expiry: Long)

    private class Aegis(var pool: Float, val until: Long)
    private class Bleed(val damage: Float, var pulses: Int, val interval: Int, var wait: Int)
    private class Parry(val until: Long, val reflect: Float, val riposteWindow: Int)
    private class Debt(var charges: Int, val deadline: Long, val backlash: Float)
    private class Mark(val target: UUID, val until: Long)
    private class Tether(val target: UUID, val split: Float, val backlash: Float, val until: Long)

    val shades: MutableMap<UUID, ShadeEntry> = ConcurrentHashMap()
    private val lastDamage = ConcurrentHashMap<UUID, Long>()
    private val aegis = ConcurrentHashMap<UUID, Aegis>()
    private val bleeds = ConcurrentHashMap<UUID, Bleed>()
    private val parries = ConcurrentHashMap<UUID, Parry>()
    private val ripostes = ConcurrentHashMap<UUID, Long>()
    private val debts = ConcurrentHashMap<UUID, MutableList<Debt>>()
    private val marks = ConcurrentHashMap<UUID, Mark>()
    private val tethers = ConcurrentHashMap<UUID, Tether>()
    private val all: List<MutableMap<UUID, *>> = listOf(shades, lastDamage, aegis, bleeds, parries, ripostes, debts, marks, tethers)

    /** Set while this object deals damage itself, so that damage skips [onDamage]'s handling. */
    private var busy = false

    fun recordDamage(uuid: UUID, tick: Long) { lastDamage[uuid] = tick }

    /** Long.MIN_VALUE when never hit. */
    fun lastDamageTickOf(uuid: UUID): Long = lastDamage[uuid] ?: Long.MIN_VALUE

    /** A shield absorbing up to [pool] damage until [until]; replaces an older one. */
    fun addAegis(uuid: UUID, pool: Float, until: Long) { aegis[uuid] = Aegis(pool, until) }

    /** [dps] damage per second, dealt in [pulses] pulses every [intervalTicks]; replaces an older bleed. */
    fun addBleed(uuid: UUID, dps: Float, pulses: Int, intervalTicks: Int) {
        val i = intervalTicks.coerceAtLeast(1)
        if (pulses > 0 && dps > 0f) bleeds[uuid] = Bleed(dps * i / 20f, pulses, i, i)
    }

    /** Until [until], the next hit by an attacker is cancelled, [reflect]× of it goes back, and a riposte is armed for [riposteWindow] ticks. */
    fun armParry(uuid: UUID, until: Long, reflect: Float, riposteWindow: Int) { parries[uuid] = Parry(until, reflect, riposteWindow) }

    /** True, using it up, when a parry armed a riposte still live at [now]. */
    fun consumeRiposte(uuid: UUID, now: Long): Boolean = (ripostes.remove(uuid) ?: Long.MIN_VALUE) > now

    /** Banks [charges]; each one unspent at [deadline] deals [backlash] to the player. */
    fun addBloodDebt(uuid: UUID, charges: Int, deadline: Long, backlash: Float) {
        debts.getOrPut(uuid) { mutableListOf() } += Debt(charges, deadline, backlash)
    }

    fun bloodDebtCharges(uuid: UUID): Int = debts[uuid]?.sumOf { it.charges } ?: 0

    /** Spends one charge of the batch due first; false when none is banked. */
    fun spendBloodDebt(uuid: UUID): Boolean {
        val d = debts[uuid]?.filter { it.charges > 0 }?.minByOrNull { it.deadline } ?: return false
        d.charges--
        return true
    }

    fun markSanguine(caster: UUID, target: UUID, until: Long) { marks[caster] = Mark(target, until) }

    /**
     * Turns the caster's live mark on a living target into a tether for [durationTicks]: [split]
     * of each hit the caster takes goes to the target instead; if the target dies or is lost
     * before the end, the caster takes [backlash].
     */
    fun tryBindSanguine(caster: ServerPlayer, split: Float, backlash: Float, durationTicks: Int): Boolean {
        val now = caster.level().gameTime
        val m = marks.remove(caster.uuid)?.takeIf { now < it.until } ?: return false
        if ((caster.level().getEntity(m.target) as? LivingEntity)?.isAlive != true) return false
        tethers[caster.uuid] = Tether(m.target, split.coerceIn(0f, 1f), backlash, now + durationTicks)
        return true
    }

    /** Per-life state of [player] (respawn). */
    fun clear(player: ServerPlayer) = all.forEach { it.remove(player.uuid) }

    fun clear() = all.forEach { it.clear() }

    /** Once per server tick: bleed pulses, blood-debt collection, tether ends. */
    fun tick(server: MinecraftServer) {
        val now = server.overworld().gameTime
        for ((id, b) in bleeds) {
            if (--b.wait > 0) continue
            val e = find(server, id)
            hurt(e, b.damage)
            if (e == null || --b.pulses <= 0) bleeds.remove(id) else b.wait = b.interval
        }
        for ((id, list) in debts) {
            val due = list.filter { now >= it.deadline }
            if (due.isEmpty()) continue
            list -= due
            if (list.isEmpty()) debts.remove(id)
            hurt(find(server, id), due.sumOf { it.charges * it.backlash.toDouble() }.toFloat())
        }
        for ((id, t) in tethers) {
            val lost = find(server, t.target) == null
            if (lost || now >= t.until) tethers.remove(id)
            if (lost && now < t.until) hurt(find(server, id), t.backlash)
        }
    }

    /**
     * Damage-taken hook (ALLOW_DAMAGE); false cancels the hit. Records the hit for players. A live
     * parry cancels a hit from an attacker, reflects to it and arms the riposte; a tether passes
     * its split to the bound target; an aegis absorbs what is left. A reduced hit is dealt again
     * at its new amount (that call passes through here unchanged) and the original is cancelled.
     */
    fun onDamage(victim: LivingEntity, source: DamageSource, amount: Float): Boolean {
        val level = victim.level() as? ServerLevel ?: return true
        val now = level.gameTime
        val id = victim.uuid
        if (victim is ServerPlayer) recordDamage(id, now)
        if (busy) return true
        val attacker = source.entity as? LivingEntity
        val p = parries[id]
        if (p != null && now < p.until && attacker != null && attacker !== victim) {
            parries.remove(id)
            ripostes[id] = now + p.riposteWindow
            deal(attacker, level.damageSources().indirectMagic(victim, victim), amount * p.reflect, true)
            return false
        }
        var left = amount
        val t = tethers[id]
        val bound = t?.let { level.getEntity(it.target) as? LivingEntity }
        if (t != null && bound != null && bound.isAlive && now < t.until) {
            left -= amount * t.split
            deal(bound, level.damageSources().indirectMagic(victim, victim), amount * t.split, true)
        }
        val a = aegis[id]
        if (a != null) {
            val used = if (now < a.until) minOf(a.pool, left) else 0f
            a.pool -= used
            left -= used
            if (a.pool <= 0f || now >= a.until) aegis.remove(id)
        }
        if (left >= amount) return true
        deal(victim, source, left, false)
        return false
    }

    private fun find(server: MinecraftServer, id: UUID): LivingEntity? =
        server.allLevels.firstNotNullOfOrNull { it.getEntity(id) as? LivingEntity }?.takeIf { it.isAlive }

    /** Magic damage dealt by a timed effect, past the hurt cooldown. */
    private fun hurt(e: LivingEntity?, amount: Float) {
        if (e != null) deal(e, (e.level() as? ServerLevel ?: return).damageSources().magic(), amount, true)
    }

    private fun deal(e: LivingEntity, source: DamageSource, amount: Float, fresh: Boolean) {
        val level = e.level() as? ServerLevel ?: return
        if (amount <= 0f) return
        val was = busy
        busy = true
        try {
            if (fresh) e.invulnerableTime = 0
            e.hurtServer(level, source, amount)
        } finally { busy = was }
    }
}

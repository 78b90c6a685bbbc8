package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.AffectScope
import com.jalvezo.tools.ability.collectTargets
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optF
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.ability.scope
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

// Cast a sequence of "look" inputs (up / level / down) within a time
// window. Each activation adds one step based on where the player is
// looking; complete the sequence and the rune detonates, dealing AoE
// damage around the caster.
//
// Parameters:
//   sequence     JsonArray of strings — each entry is one of:
//                  "up"   (looking up past -50°)
//                  "down" (looking down past +50°)
//                  "level" (any other angle)
//                without a non-empty sequence nothing happens
//   stepTimeout  max ticks between steps before the sequence
//                resets (default 30, at least 4)
//   radius       AoE damage radius on completion (default 5)
//   damage       flat damage on completion (default 12)
//   affects      target scope (default mobs)
//
// State lives in a ConcurrentHashMap keyed by player UUID: the steps
// entered so far and the last gameTime a step was taken.
// Every step resets the timer.
object RunicSequenceAbility : Ability {

    /**
     * Steps entered so far and the gameTime of the last step. After each execute, tokens always
     * form a prefix of the sequence.
     */
    private class Progress(val tokens: MutableList<String>, var lastTick: Long)
    /**
     * Kept per player UUID in a shared object, so every player has separate progress.
     */
    private val progress = ConcurrentHashMap<UUID, Progress>()

    override fun execute(ctx: AbilityContext): Boolean {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        /**
         * Non-primitive entries are dropped and the rest are lowercased, so "UP" matches the "up"
         * look token.
         */
        val seq = (p.getAsJsonArray("sequence") ?: return false)
            .mapNotNull { el -> if (el.isJsonPrimitive) el.asString?.lowercase() else null }
        if (seq.isEmpty()) return false
        val now = world.gameTime
        /**
         * Values below 4 are raised to 4.
         */
        val timeout = optI(p, "stepTimeout", 30).coerceAtLeast(4)
        val st = progress.getOrPut(player.uuid) { Progress(mutableListOf(), now) }
        /**
         * A gap longer than the timeout discards the steps. With timeout 30 and the last step at
         * tick 100, a step at 131 starts over but one at 130 continues. A new entry starts at now,
         * so a first step never times out.
         */
        if (now - st.lastTick > timeout) { st.tokens.clear() }
        st.lastTick = now

        st.tokens.add(lookToken(player))
        // If we've just been invalidated, peel off the head until the
        // current prefix still matches.
        while (st.tokens.isNotEmpty() && !seqMatchesPrefix(st.tokens, seq)) {
            // Dropping from the front keeps the newest step, so a wrong step can begin a new
            // attempt. With sequence up,down,up, the steps up,up shrink to up. The list empties
            // when the newest step is not the sequence's first.
            st.tokens.removeAt(0)
        }
        /**
         * After the loop the tokens never outnumber the sequence, so equal sizes mean a full
         * match. State is removed before casting, so the next activation starts fresh.
         */
        if (st.tokens.size == seq.size) {
            progress.remove(player.uuid)
            cast(ctx)
            return true
        }
        player.displayClientMessage(bar(st.tokens, seq), true)
        world.playSound(
            null, player.x, player.y, player.z,
            SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS,
            0.7f, 0.7f + st.tokens.size * 0.15f
        )
        return false
    }

    private fun cast(ctx: AbilityContext) {
        val p = ctx.params
        val player = ctx.player
        val world = ctx.world
        val radius = optD(p, "radius", 5.0)
        val damage = optF(p, "damage", 12f)
        val scope = scope(p, "affects", AffectScope.MOBS)
        if (damage > 0f) {
            val src = world.damageSources().indirectMagic(player, player)
            for (t in collectTargets(world, player.position(), radius, player, scope)) {
                t.hurtServer(world, src, damage)
            }
        }
        world.sendParticles(ParticleTypes.ENCHANT, player.x, player.y + 1, player.z,
            80, radius * 0.5, 1.0, radius * 0.5, 0.5)
        world.sendParticles(ParticleTypes.END_ROD, player.x, player.y + 0.5, player.z,
            30, radius * 0.4, 0.3, radius * 0.4, 0.1)
        world.playSound(
            null, player.x, player.y, player.z,
            SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1f, 1.5f
        )
        player.displayClientMessage(TextParser.parse("&d&lRUNE COMPLETE"), true)
    }

    private fun lookToken(p: ServerPlayer): String = when {
        // In Minecraft a negative xRot means looking up. Exactly ±50 counts as level.
        p.xRot < -50f -> "up"
        p.xRot > 50f -> "down"
        else -> "level"
    }

    private fun seqMatchesPrefix(a: List<String>, seq: List<String>): Boolean {
        // A list longer than the sequence can never be a prefix of it.
        if (a.size > seq.size) return false
        for (i in a.indices) if (a[i] != seq[i]) return false
        return true
    }

    private fun bar(progress: List<String>, seq: List<String>): Component {
        val sb = StringBuilder("&dRune ")
        for (i in seq.indices) {
            // Tokens are a prefix of the sequence, so the lit slots are exactly the steps entered.
            val lit = i < progress.size
            sb.append(if (lit) "&b" else "&8").append(symbol(seq[i])).append(' ')
        }
        return TextParser.parse(sb.toString())
    }

    private fun symbol(tok: String): String = when (tok) {
        "up" -> "▲"
        "down" -> "▼"
        else -> "◆"
    }
}

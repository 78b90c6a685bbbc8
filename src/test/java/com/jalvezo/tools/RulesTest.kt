/*
 * Exercises the rules applied around each ability firing: binding to an owner, sneak-swap stances,
 * cooldowns per ability and per group, resource costs, chance and proc-group rolls, stat scaling,
 * combat conditions, imbued abilities, and isolating a failing ability. Each test builds a
 * TestWorld from JSON definitions made with eff, ability and abilityItem, joins players, hands
 * them a stack and drives host actions such as w.use, swap or hurtServer. Results are read back
 * from the player's effects, the action bar and the stack's custom-data tag through tag and edit.
 * Every test opens its own world and closes it through use.
 */
package com.jalvezo.tools

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Holder
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffects.*
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.CustomData
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Most abilities here are apply_effect, so the presence of a MobEffect shows whether an ability
 * both passed its rules and paid its cost.
 */
class RulesTest {
    /** An apply_effect ability giving the user [effect]; [x] is appended to the entry, [p] to its params. */
    private fun eff(effect: String, trigger: String = "on_right_click", x: String = "", p: String = "") =
        ability("apply_effect", trigger, """{"effect":"$effect"$p}""", x)

    /**
     * Reads the stack's custom data as a tag; the !! makes a stack without custom data fail the
     * test at once.
     */
    private fun tag(s: ItemStack): CompoundTag = s.get(DataComponents.CUSTOM_DATA)!!.copyTag()
    /**
     * Applies f to that tag and stores the result back as new custom data, which is how tests
     * plant counters such as fiw_streak, fiw_charges or fiw_imbue_log before a use.
     */
    private fun edit(s: ItemStack, f: (CompoundTag) -> Unit) = s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag(s).also(f)))
    /**
     * map builds a separate list of effects first, so removeEffect never runs while activeEffects
     * is being iterated.
     */
    private fun ServerPlayer.clearFx() = activeEffects.map { it.effect }.forEach { removeEffect(it) }
    /**
     * Returns one Boolean per argument in the same order, so assertions compare against lists such
     * as [true, false].
     */
    private fun ServerPlayer.has(vararg e: Holder<MobEffect>) = e.map { hasEffect(it) }

    /**
     * Sends the offhand-swap action through the player's server connection, as a client would;
     * whether the player is sneaking decides between a stance cycle and a plain swap.
     */
    private fun swap(p: ServerPlayer) = p.connection.handlePlayerAction(
        ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, BlockPos.ZERO, Direction.DOWN))

    @Test
    fun `c1 first deliberate use binds and another player is refused`() =
        TestWorld(abilityItem("b", eff("speed"), extra = ""","binding":{}""")).use { w ->
            val a = w.join("Alex"); val b = w.join("Bea")
            // The first deliberate right click binds the stack: the user's UUID is stored as a
            // string under fiw_bound_owner, and the ability still fires for that user.
            val s = w.hold(a, "b"); w.use(a)
            assertEquals(a.uuid.toString(), tag(s).getString("fiw_bound_owner").orElse(""))
            assertTrue(a.hasEffect(SPEED))
            // The same stack handed to a second player is refused with a message naming the owner,
            // and no effect is applied.
            b.setItemInHand(InteractionHand.MAIN_HAND, s); w.use(b)
            assertFalse(b.hasEffect(SPEED))
            assertEquals("This item is bound to Alex.", b.actionBarMessages.last().string)
        }

    @Test
    fun `c2 sneak swap cycles the stance and gates abilities`() = TestWorld(abilityItem("st",
        eff("speed", x = ""","stance":"fire""""), eff("strength", x = ""","stance":"ice""""), extra = ""","stances":["fire","ice"]""")).use { w ->
        val p = w.join(); val s = w.hold(p, "st")
        // The first listed stance, fire, starts active, so only the fire-gated speed ability
        // fires.
        w.use(p); assertEquals(listOf(true, false), p.has(SPEED, STRENGTH))
        // Sneaking during the swap cycles fire to ice instead of moving the item, so the stack
        // stays in the main hand and the offhand stays empty.
        p.setShiftKeyDown(true); swap(p); p.setShiftKeyDown(false)
        assertEquals("Stance: ice", p.actionBarMessages.last().string)
        assertSame(s, p.mainHandItem); assertTrue(p.offhandItem.isEmpty)
        // After the cycle only the ice-gated strength ability fires.
        p.clearFx(); w.use(p); assertEquals(listOf(false, true), p.has(SPEED, STRENGTH))
        swap(p) // not sneaking: a plain swap
        // The identical stack object has moved to the offhand.
        assertSame(s, p.offhandItem)
    }

    @Test
    fun `c3 cooldowns per ability and shared by group`() = TestWorld(
        abilityItem("cdA", eff("speed", x = ""","cooldownTicks":40"""), eff("strength", x = ""","cooldownTicks":100,"cooldownGroup":"t3g"""")),
        abilityItem("cdB", eff("haste", x = ""","cooldownTicks":100,"cooldownGroup":"t3g"""")),
    ).use { w ->
        val p = w.join(); w.hold(p, "cdA")
        // The first use fires both abilities, arming speed's own 40-tick cooldown and strength's
        // 100-tick cooldown under group t3g.
        w.use(p); assertEquals(listOf(true, true), p.has(SPEED, STRENGTH))
        p.clearFx(); w.use(p); assertEquals(listOf(false, false), p.has(SPEED, STRENGTH))
        // After 41 ticks speed's 40-tick cooldown has run out, but strength's 100-tick cooldown
        // has not.
        w.tick(41); w.use(p); assertEquals(listOf(true, false), p.has(SPEED, STRENGTH))
        // cdB's haste shares group t3g, so a different item is still blocked by the cooldown
        // strength armed about 41 ticks earlier.
        w.hold(p, "cdB"); w.use(p); assertFalse(p.hasEffect(HASTE))
    }

    @Test
    fun `c4 costs are paid and refused when short`() = TestWorld(abilityItem("c", eff("speed", x = ""","cost":{"charges":1,"durability":5,
        "health":2,"maxHealth":2,"hunger":3,"xpLevels":1,"item":"minecraft:diamond","itemCount":2}"""), extra = ""","charges":{"max":3}""")).use { w ->
        val p = w.join(); val s = w.hold(p, "c")
        // Gives exactly the xp level and diamonds the cost asks for, so the first use can pay and
        // the second cannot.
        p.experienceLevel = 1; p.inventory.add(ItemStack(Items.DIAMOND, 2))
        w.use(p)
        assertTrue(p.hasEffect(SPEED))
        // Worked payment: charges start at their max of 3 and drop to 2, damage rises from 0 to 5,
        // xp level goes from 1 to 0, food from 20 to 17, and the two diamonds in slot 1 are used
        // up.
        assertEquals(listOf(2, 5, 0, 17, 0), listOf(tag(s).getInt("fiw_charges").orElse(-1), s.damageValue,
            p.experienceLevel, p.foodData.foodLevel, p.inventory.getItem(1).count))
        // Both health and max health lose 2 from the default 20.
        assertEquals(listOf(18f, 18f), listOf(p.health, p.maxHealth))
        // The xp and diamonds are gone, so the whole cost is refused with a message, and the
        // charge that is still available is not taken either.
        p.clearFx(); w.use(p)
        assertFalse(p.hasEffect(SPEED))
        assertEquals("Not enough resources.", p.actionBarMessages.last().string)
        assertEquals(2, tag(s).getInt("fiw_charges").orElse(-1))
    }

    @Test
    fun `c5 chance and proc group rolls`() = TestWorld(abilityItem("r", eff("speed", x = ""","chance":0"""), eff("strength", x = ""","chance":1"""),
        eff("haste", x = ""","procGroup":"p""""), eff("jump_boost", x = ""","procGroup":"P""""),
        eff("luck", x = ""","procGroup":"q","chance":0.2"""), eff("unluck", x = ""","procGroup":"q","chance":0.2""")),
    ).use { w ->
        val p = w.join(); w.hold(p, "r")
        // Thirty uses give the random rolls room to show both outcomes; each round yields the
        // haste, luck and unluck results.
        val picks = (1..30).map {
            p.clearFx(); w.use(p)
            // Chance 0 never fires and chance 1 always fires.
            assertEquals(listOf(false, true), p.has(SPEED, STRENGTH))
            // Exactly one of haste and jump_boost fires on each use, so the group names p and P
            // act as a single proc group.
            assertEquals(1, p.has(HASTE, JUMP_BOOST).count { it })
            // luck and unluck share group q, so at most one of them fires per use.
            p.has(HASTE, LUCK, UNLUCK).also { r -> assertFalse(r[1] && r[2]) }
        }
        // haste fires on some rounds and not on others, so the pick within the group is random.
        assertEquals(setOf(true, false), picks.map { it[0] }.toSet())
        assertTrue(picks.any { !it[1] && !it[2] }) // chances summing below 1 sometimes pick none
    }

    @Test
    fun `c6 scaling adds per point stats capped`() = TestWorld(abilityItem("sc", ability("apply_effect", "on_right_click",
        """{"effect":"speed","amplifier":0,"duration":5}""", ""","scaling":[{"stat":"charges","perPoint":1,"cap":1,"param":"amplifier"},
        {"stat":"streak_tier","perPoint":1,"param":"amplifier"},{"stat":"imbue_count","perPoint":2,"param":"amplifier"},
        {"stat":"max_health","perPoint":10,"cap":500,"param":"duration"}]"""), extra = ""","charges":{"max":5},"killstreak":{"killsPerTier":2}""")).use { w ->
        val p = w.join(); val s = w.hold(p, "sc")
        // Streak 4 with killsPerTier 2 gives streak tier 2, the imbue count is 1, and charges
        // start at their max of 5.
        edit(s) { it.putInt("fiw_streak", 4); it.putInt("fiw_imbue_count", 1) }
        w.use(p)
        val e = p.getEffect(SPEED)!!
        // Amplifier: base 0, plus 5 charges × 1 capped at 1, plus tier 2 × 1, plus 1 imbue × 2,
        // gives 5.
        assertEquals(1 + 2 + 2, e.amplifier)
        // Duration: base 5 plus max health 20 × 10 = 200, which is under the cap of 500, gives
        // 205.
        assertEquals(205, e.duration)
    }

    @Test
    fun `c7 passive condition inCombat`() = TestWorld(abilityItem("ic", eff("speed", p = ""","inCombat":true,"combatTicks":40"""),
        eff("strength", p = ""","inCombat":false,"combatTicks":40"""))).use { w ->
        val p = w.join(); w.hold(p, "ic")
        // The player has not been hurt yet, so only the inCombat:false ability fires.
        w.use(p); assertEquals(listOf(false, true), p.has(SPEED, STRENGTH))
        // Taking damage opens the 40-tick combat window.
        p.hurtServer(w.level, w.level.damageSources().magic(), 1f)
        p.clearFx(); w.use(p); assertEquals(listOf(true, false), p.has(SPEED, STRENGTH))
        // After 41 ticks the window has closed, and the results flip back.
        w.tick(41); p.clearFx(); w.use(p); assertEquals(listOf(false, true), p.has(SPEED, STRENGTH))
    }

    @Test
    fun `c8 imbued abilities fire after the definition's own`() = TestWorld(abilityItem("im", eff("speed", x = ""","cost":{"charges":1}"""),
        extra = ""","charges":{"max":2}""")).use { w ->
        val p = w.join(); val s = w.hold(p, "im")
        // The imbue log is a JSON array of objects, each with its own abilities list; this one
        // holds a strength ability that also costs one charge.
        val imbue = """[{"abilities":[${eff("strength", x = ""","cost":{"charges":1}""")}]}]"""
        edit(s) { it.putString("fiw_imbue_log", imbue); it.putInt("fiw_imbue_count", 1) }
        // With two charges both abilities pay: the definition's speed first, then the imbued
        // strength.
        w.use(p); assertEquals(listOf(true, true), p.has(SPEED, STRENGTH))
        // one charge left: the definition's own ability pays first, the imbued one is re-checked and skipped
        edit(s) { it.putInt("fiw_charges", 1) }
        p.clearFx(); w.use(p); assertEquals(listOf(true, false), p.has(SPEED, STRENGTH))
        // Only one charge was spent, so the count reaches 0 and no lower.
        assertEquals(0, tag(s).getInt("fiw_charges").orElse(-1))
    }

    @Test
    fun `c9 unknown type is logged and a throwing ability does not stop the others`() = TestWorld(abilityItem("u",
        ability("no_such_power", "on_right_click"), ability("rally_banner", "on_right_click", """{"buffs":"speed"}"""), eff("strength"))).use { w ->
        val p = w.join(); w.hold(p, "u")
        // Redirects System.err only for this one use; finally restores it even if the use throws.
        val err = ByteArrayOutputStream(); val old = System.err
        System.setErr(PrintStream(err, true))
        try { w.use(p) } finally { System.setErr(old) }
        // The unknown type and the throwing rally_banner are both skipped, and the strength
        // ability listed after them still fires.
        assertTrue(p.hasEffect(STRENGTH))
        assertFalse(p.hasEffect(SPEED))
        val log = err.toString()
        // Each logged line names both the ability type and the item id.
        assertTrue(log.contains("Unknown ability type 'no_such_power' on 'u'"), log)
        assertTrue(log.contains("Ability 'rally_banner' on 'u' threw"), log)
    }

    @Test
    fun `cost floors and cooldown armed only on success`() = TestWorld(
        abilityItem("dur", eff("speed", x = ""","cost":{"durability":4}"""), extra = ""","maxDamage":9"""),
        abilityItem("hp", eff("haste", x = ""","cost":{"health":2}""")),
        abilityItem("mh", eff("luck", x = ""","cost":{"maxHealth":9}""")),
        abilityItem("iceCd", ability("ice_lance", "on_right_click", "{}", ""","cooldownTicks":100,"cost":{"xpLevels":1}""")),
        abilityItem("hurt", eff("glowing", "on_hurt", x = ""","cost":{"xpLevels":5}""")),
    ).use { w ->
        val p = w.join()
        // durability always leaves at least 1: 9 -> 5 -> 1, then refused
        val d = w.hold(p, "dur")
        repeat(3) { p.clearFx(); w.use(p) }
        // Damage 8 out of a max of 9 is the remaining single point; the third use would need 4 and
        // is refused.
        assertEquals(8, d.damageValue); assertFalse(p.hasEffect(SPEED))
        // health never drops below 0.5; health equal to the cost is refused
        w.hold(p, "hp"); p.health = 2.2f; w.use(p)
        // 2.2 minus 2 would be 0.2, so health is held at the 0.5 floor and the ability still
        // fires.
        assertEquals(0.5f, p.health); assertTrue(p.hasEffect(HASTE))
        p.clearFx(); p.health = 2f; w.use(p); assertFalse(p.hasEffect(HASTE)); assertEquals(2f, p.health)
        // max health floor of 2: 20 -> 11 -> 2, then refused; health follows the lowered max
        w.hold(p, "mh"); p.health = 20f
        repeat(3) { p.clearFx(); w.use(p) }
        assertEquals(2f, p.maxHealth); assertEquals(2f, p.health); assertFalse(p.hasEffect(LUCK))
        // a failed ability (no target) arms no cooldown and pays nothing
        p.experienceLevel = 1; w.hold(p, "iceCd"); w.use(p)
        assertEquals(1, p.experienceLevel)
        val z = w.spawn(EntityType.ZOMBIE)
        // Used on a zombie, the ability succeeds: the target is slowed and the xp level is paid.
        // This second try is allowed because the failed first one armed no cooldown.
        p.interactOn(z, InteractionHand.MAIN_HAND)
        assertTrue(z.hasEffect(SLOWNESS)); assertEquals(0, p.experienceLevel)
        // a passive trigger that cannot pay stays silent
        val before = p.actionBarMessages.size
        // Clears the hurt immunity counter so this hit is counted.
        w.hold(p, "hurt"); p.invulnerableTime = 0
        p.hurtServer(w.level, w.level.damageSources().magic(), 0.5f)
        // On a passive trigger, the refusal sends no action-bar line, unlike the right-click
        // refusal in c4.
        assertFalse(p.hasEffect(GLOWING)); assertEquals(before, p.actionBarMessages.size)
    }

    @Test
    fun `cooldowns end with the server`() = repeat(2) {
        TestWorld(abilityItem("cdS", eff("speed", x = ""","cooldownTicks":1000"""))).use { w ->
            val p = w.join(); w.hold(p, "cdS"); w.use(p)
            // The message names the world that failed.
            assertTrue(p.hasEffect(SPEED), "server ${it + 1}")
        }
    }

    @Test
    fun `binding gates passive triggers and only deliberate use binds`() =
        TestWorld(abilityItem("bp", eff("speed"), eff("haste", "on_hurt"), extra = ""","binding":{}""")).use { w ->
            val a = w.join("Alex"); val b = w.join("Bea")
            val s = w.hold(a, "bp")
            // A hurt before any right click fires the passive haste but leaves the stack unbound.
            a.hurtServer(w.level, w.level.damageSources().magic(), 1f)
            assertTrue(a.hasEffect(HASTE)); assertFalse(tag(s).contains("fiw_bound_owner"))
            // The right click binds the stack to the first player; after that, the second holder's
            // hurt fires nothing.
            w.use(a); b.setItemInHand(InteractionHand.MAIN_HAND, s)
            b.hurtServer(w.level, w.level.damageSources().magic(), 1f)
            assertFalse(b.hasEffect(HASTE))
        }
}

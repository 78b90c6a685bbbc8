/*
 * Drives the runtime item behaviours through simulated play: ticks, kills, right-click uses, block
 * breaking, entity interaction and eating. Every test builds a TestWorld from JSON definitions,
 * gives a joined player a stack, acts, then reads the stack's custom data counters, the player's
 * effects, or the action bar and chat messages. kill spawns a zombie and hits it for 100 with a
 * player-attack source, which is enough to kill it in one blow. edit writes a changed tag copy
 * back onto the stack.
 */
package com.jalvezo.tools

import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffects.*
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.item.component.CustomData
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HandlerTest {
    private fun tag(s: ItemStack): CompoundTag = s.get(DataComponents.CUSTOM_DATA)!!.copyTag()
    /**
     * A missing key reads as 0.
     */
    private fun int(s: ItemStack, key: String) = tag(s).getInt(key).orElse(0)
    /**
     * A missing id reads as an empty string.
     */
    private fun id(s: ItemStack) = tag(s).getString("fiw_tools_id").orElse("")
    /**
     * Copies the tag, lets f change the copy, then sets it back, because changing the copy alone
     * would leave the stack untouched.
     */
    private fun edit(s: ItemStack, f: (CompoundTag) -> Unit) = s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag(s).also(f)))
    /**
     * The most recent action bar text; last() throws if nothing was ever sent.
     */
    private fun bar(p: ServerPlayer) = p.actionBarMessages.last().string

    /** Kills a fresh zombie by [p]'s hand. */
    private fun kill(w: TestWorld, p: ServerPlayer) =
        w.spawn(EntityType.ZOMBIE).hurtServer(w.level, w.level.damageSources().playerAttack(p), 100f)

    /**
     * Flag 3 on setBlock both updates neighbours and sends the change to clients.
     */
    private fun TestWorld.put(block: Block, vararg pos: BlockPos) = pos.forEach { level.setBlock(it, block.defaultBlockState(), 3) }
    private fun TestWorld.at(x: Int, y: Int, z: Int) = level.getBlockState(BlockPos(x, y, z)).block

    @Test
    fun `d1 charges regenerate up to max`() = TestWorld(item("ch", extra = ""","charges":{"max":3,"start":0,"regenTicks":20,"regenAmount":2}""")).use { w ->
        val p = w.join(); val s = w.hold(p, "ch")
        var n = 0
        // Waits at most 60 ticks for the first regeneration, so the timing of the first tick does
        // not matter.
        while (int(s, "fiw_charges") == 0 && n++ < 60) w.tick()
        // Starting from 0, one regeneration adds regenAmount 2.
        assertEquals(2, int(s, "fiw_charges"))
        // Another 20 ticks would add 2 more, reaching 4, but the count stops at max 3.
        w.tick(20); assertEquals(3, int(s, "fiw_charges"))
        w.tick(40); assertEquals(3, int(s, "fiw_charges"))
    }

    @Test
    fun `d2 killstreak tiers buff and reset on death`() = TestWorld(item("ks", extra = ""","killstreak":{"killsPerTier":2,"maxTier":2,
        "buffs":["strength"],"tierMessage":"&6Tier {tier} at {streak}","resetOnDeath":true}""")).use { w ->
        val p = w.join(); val s = w.hold(p, "ks")
        // With killsPerTier 2, one kill raises the streak but reaches no tier yet.
        kill(w, p); assertEquals(1, int(s, "fiw_streak")); assertFalse(p.hasEffect(STRENGTH))
        // Two kills reach tier 1, which gives strength at amplifier 0 (tier minus 1) and fills
        // {tier} and {streak} in the message.
        kill(w, p); assertEquals(0, p.getEffect(STRENGTH)!!.amplifier); assertEquals("Tier 1 at 2", bar(p))
        // Four kills reach tier 2, the maxTier, so strength rises to amplifier 1.
        kill(w, p); kill(w, p); assertEquals(1, p.getEffect(STRENGTH)!!.amplifier); assertEquals("Tier 2 at 4", bar(p))
        p.hurtServer(w.level, w.level.damageSources().magic(), 100f)
        // Dying to 100 magic damage zeroes the streak because resetOnDeath is set.
        assertEquals(0, int(s, "fiw_streak"))
    }

    @Test
    fun `d3 recharge on kill`() = TestWorld(
        abilityItem("rk1", eff("speed", ""","cooldownTicks":1000"""), extra = ""","damage":50,"maxDamage":100,"charges":{"max":5,"start":0},
            "rechargeOnKill":{"resetCooldowns":true,"charges":2,"addMaxDamage":30,"maxDamageCap":120,"unbreakable":true,"repairDamage":10}"""),
        abilityItem("rk2", eff("haste", ""","cooldownTicks":100"""), extra = ""","damage":50,"rechargeOnKill":{"cooldownTicks":90,"fullRepair":true}"""),
        abilityItem("rk3", eff("strength", ""","cooldownTicks":100"""), extra = ""","damage":50,"maxDamage":100,"rechargeOnKill":{"repairPercent":0.2,"cooldownPercent":0.1}"""),
    ).use { w ->
        val p = w.join()
        // Each item's ability is used once, so both start their cooldowns: 100 ticks for rk2 and
        // 1000 for rk1.
        p.inventory.setSelectedSlot(1); val b = w.hold(p, "rk2"); w.use(p)
        p.inventory.setSelectedSlot(0); val a = w.hold(p, "rk1"); w.use(p)
        p.removeEffect(SPEED); p.removeEffect(HASTE)
        kill(w, p)
        // The 1000-tick cooldown is cleared at once by resetCooldowns on the kill, so speed can be
        // applied again.
        w.use(p); assertTrue(p.hasEffect(SPEED))
        // Charges go from 0 to 2. Max damage would be 100 + 30 = 130 but the cap holds it at 120,
        // so the recorded bonus is 20. Damage falls from 50 to 40 through repairDamage 10.
        assertEquals(listOf(2, 120, 20, 40), listOf(int(a, "fiw_charges"), a.maxDamage, int(a, "fiw_recharge_bonus_max_damage"), a.damageValue))
        assertTrue(a.has(DataComponents.UNBREAKABLE) && tag(a).getBooleanOr("fiw_recharge_unbreakable", false))
        // the other carried item: fully repaired, its cooldown shortened by 90 of 100 ticks
        assertEquals(0, b.damageValue)
        // rk2's cooldown of 100 was cut by 90, leaving 10 ticks; it is still blocked now and free
        // after 11 more ticks.
        p.inventory.setSelectedSlot(1); w.use(p); assertFalse(p.hasEffect(HASTE))
        w.tick(11); w.use(p); assertTrue(p.hasEffect(HASTE))
        p.inventory.setSelectedSlot(0)
        // The second kill adds 2 more charges to reach 4, keeps max damage at the 120 cap and
        // repairs 40 to 30.
        kill(w, p); assertEquals(listOf(4, 120, 30), listOf(int(a, "fiw_charges"), a.maxDamage, a.damageValue))
        // whole percentages: 0.2 of 100 repairs 20, and 0.1 of 100 ticks takes 10
        p.inventory.setSelectedSlot(2); val c = w.hold(p, "rk3"); w.use(p); p.removeEffect(STRENGTH)
        kill(w, p); assertEquals(30, c.damageValue)
        // The 100-tick cooldown less 10 leaves 90: after 89 ticks the use is refused, and one more
        // tick frees it.
        w.tick(89); w.use(p); assertFalse(p.hasEffect(STRENGTH))
        w.tick(1); w.use(p); assertTrue(p.hasEffect(STRENGTH))
    }

    @Test
    fun `d4 dynamic lore refreshes every second`() = TestWorld(item("dl", extra = ""","lore":["&7Old"],"charges":{"max":3},
        "dynamicLore":["&bCharges {charges}/{max_charges}","Streak {streak} {unknown}"]""")).use { w ->
        val p = w.join(); val s = w.hold(p, "dl")
        // One refresh cycle passes first, then the charge count is changed so that the next cycle
        // has new data to show.
        w.tick(20); edit(s) { it.putInt("fiw_charges", 1) }
        w.tick(20)
        // Static lore stays first and placeholders are filled. Streak defaults to 0 when never
        // set, and the unknown {unknown} is left as literal text.
        assertEquals(listOf("Old", "Charges 1/3", "Streak 0 {unknown}"), s.get(DataComponents.LORE)!!.lines().map { it.string })
    }

    @Test
    fun `d5 mining sweeps filter and stop before the tool breaks`() = TestWorld(
        item("vein", "minecraft:diamond_pickaxe", ""","mining":{"mode":"vein"}"""),
        item("tun", "minecraft:diamond_pickaxe", ""","mining":{"mode":"tunnel","radius":1,"depth":1}"""),
        item("area", "minecraft:diamond_pickaxe", ""","mining":{"mode":"area","whitelist":["minecraft:dirt"],"tags":["#minecraft:logs"]}"""),
        item("tiny", "minecraft:diamond_pickaxe", ""","maxDamage":4,"mining":{"mode":"vein"}"""),
    ).use { w ->
        val p = w.join(); p.snapTo(0.5, 100.0, 0.5, -90f, 0f) // looking +X
        fun brk(x: Int, y: Int, z: Int) = p.gameMode.destroyBlock(BlockPos(x, y, z))
        // vein: connected ore only
        w.hold(p, "vein")
        // An L-shaped vein, with (6,101,1) reachable only through (6,101,0). Stone sits beside the
        // ore and a lone ore block lies at x=9.
        w.put(Blocks.IRON_ORE, BlockPos(5, 100, 0), BlockPos(6, 100, 0), BlockPos(6, 101, 0), BlockPos(6, 101, 1))
        w.put(Blocks.STONE, BlockPos(5, 101, 0)); w.put(Blocks.IRON_ORE, BlockPos(9, 100, 0))
        brk(5, 100, 0)
        // The whole connected vein is cleared, including the diagonal-path block. The stone and
        // the disconnected ore at x=9 stay.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.STONE, Blocks.IRON_ORE), listOf(w.at(6, 100, 0), w.at(6, 101, 1), w.at(5, 101, 0), w.at(9, 100, 0)))
        // tunnel: 3x3 planes along the look axis, depth 1
        w.hold(p, "tun")
        for (x in 10..12) for (y in 99..101) for (z in -1..1) w.put(Blocks.STONE, BlockPos(x, y, z))
        // Breaking at x=10 while facing +X clears that 3×3 plane and one plane beyond it, at x=11,
        // and leaves x=12.
        brk(10, 100, 0)
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.STONE), listOf(w.at(10, 99, -1), w.at(11, 101, 1), w.at(12, 100, 0)))
        // area: whitelist or tag
        w.hold(p, "area")
        w.put(Blocks.DIRT, BlockPos(20, 100, 0), BlockPos(20, 99, 0)); w.put(Blocks.OAK_LOG, BlockPos(20, 101, 1)); w.put(Blocks.STONE, BlockPos(20, 100, 1))
        brk(20, 100, 0)
        // Dirt goes by the whitelist and the oak log by the #minecraft:logs tag, while the stone
        // next to them is kept.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.STONE), listOf(w.at(20, 99, 0), w.at(20, 101, 1), w.at(20, 100, 1)))
        // a worn tool stops at its last point
        val t = w.hold(p, "tiny")
        for (x in 30..35) w.put(Blocks.IRON_ORE, BlockPos(x, 100, 0))
        // A six-block row of ore with a tool of maxDamage 4: three blocks break, one point of wear
        // each, so wear stops at 3, the tool stays in hand and three ores remain.
        brk(30, 100, 0)
        assertEquals(3, t.damageValue); assertSame(t, p.mainHandItem)
        assertEquals(3, (30..35).count { w.at(it, 100, 0) == Blocks.IRON_ORE })
    }

    @Test
    fun `d6 frozen slows and expires`() = TestWorld(abilityItem("ice", ability("ice_lance", "on_right_click", """{"slowDuration":40}"""))).use { w ->
        val p = w.join(); w.hold(p, "ice")
        val z = w.spawn(EntityType.ZOMBIE)
        p.interactOn(z, InteractionHand.MAIN_HAND)
        // The slowness level rises over time, from amplifier 3 at the hit to 5 after 11 ticks, and
        // is gone once 60 more ticks pass.
        assertEquals(3, z.getEffect(SLOWNESS)!!.amplifier)
        w.tick(11); assertEquals(5, z.getEffect(SLOWNESS)!!.amplifier)
        w.tick(60); assertFalse(z.hasEffect(SLOWNESS))
    }

    @Test
    fun `d7 channel shows progress and breaks on hit or move`() = TestWorld(abilityItem("mar", ability("marionette", "on_right_click", """{"channelTicks":20}"""))).use { w ->
        val p = w.join(); w.hold(p, "mar")
        val z = w.spawn(EntityType.ZOMBIE)
        p.interactOn(z, InteractionHand.MAIN_HAND); w.tick(5)
        // The text must show ten squares and a percentage while the 20-tick channel is in
        // progress.
        assertTrue(bar(p).matches(Regex("Marionette \\[■{10}] \\d+%")), bar(p))
        // Taking any damage breaks the channel on the next tick.
        p.hurtServer(w.level, w.level.damageSources().magic(), 1f); w.tick()
        assertTrue(bar(p).endsWith("Channel broken."))
        p.interactOn(z, InteractionHand.MAIN_HAND); w.tick(2)
        // Moving two blocks from where the channel started also breaks it.
        p.teleportTo(2.5, 64.0, 0.5); w.tick()
        assertTrue(bar(p).endsWith("Channel broken."))
        p.teleportTo(0.5, 64.0, 0.5); p.interactOn(z, InteractionHand.MAIN_HAND); w.tick(21)
        // After going back and waiting the full 20 ticks, the bar reads 100%.
        assertEquals("Marionette [■■■■■■■■■■] 100%", bar(p))
        // Once the channel completes, no further action bar messages are sent.
        val n = p.actionBarMessages.size; w.tick(3); assertEquals(n, p.actionBarMessages.size)
    }

    @Test
    fun `d8 souls collected and spent`() = TestWorld(abilityItem("soul", ability("soul_collector", "on_kill"),
        ability("soul_lash", "on_attack", """{"bonusDamage":4,"lifesteal":0.5}"""), extra = ""","soulCapacity":2""")).use { w ->
        val p = w.join(); val s = w.hold(p, "soul")
        repeat(3) { kill(w, p) }
        // Three kills with capacity 2 stop at 2 souls, and the chat line shows the count as
        // "(2/2)".
        assertEquals(2, int(s, "fiw_souls")); assertTrue(p.chatMessages.last().string.endsWith("(2/2)"))
        val z = w.spawn(EntityType.ZOMBIE); p.health = 10f
        p.attack(z)
        // One soul is spent on the hit. Health goes 10 to 12 from lifesteal 0.5 of the 4 bonus
        // damage, and the zombie takes at least the 4 bonus.
        assertEquals(1, int(s, "fiw_souls")); assertEquals(12f, p.health); assertTrue(z.health <= 16f)
    }

    @Test
    fun `d9 awakening by kills and by damage`() = TestWorld(
        item("young", extra = ""","awakening":{"count":2,"into":"old"}"""),
        item("raw", extra = ""","awakening":{"count":10,"mode":"damage","into":"old"}"""),
        item("old", "minecraft:netherite_sword", ""","displayName":"Old""""),
    ).use { w ->
        val p = w.join(); w.hold(p, "young")
        kill(w, p); assertEquals("young", id(p.mainHandItem))
        // count 2 is reached on the second kill, so the held stack is swapped for the "old" item.
        kill(w, p); assertEquals("old", id(p.mainHandItem))
        assertEquals("Awakened! Your weapon became Old.", bar(p))
        w.hold(p, "raw")
        val z = w.spawn(EntityType.ZOMBIE)
        // Resetting invulnerableTime lets the second hit land at once instead of being ignored.
        z.hurtServer(w.level, w.level.damageSources().playerAttack(p), 6f); z.invulnerableTime = 0
        assertEquals(6.0, tag(p.mainHandItem).getDoubleOr("fiw_awaken_progress", 0.0))
        z.hurtServer(w.level, w.level.damageSources().playerAttack(p), 6f)
        // Progress reaches 6 + 6 = 12, which is at least 10, so the item turns into "old" and the
        // progress key is removed.
        assertEquals("old", id(p.mainHandItem)); assertFalse(tag(p.mainHandItem).contains("fiw_awaken_progress"))
    }

    @Test
    fun `d10 infinite food is not used up, nor the copy a stack leaves`() = TestWorld(item("loaf", "minecraft:bread", ""","food":{"nutrition":2,"saturation":1,"canAlwaysEat":true},"infinite":{}""")).use { w ->
        val p = w.join(); p.setItemInHand(InteractionHand.MAIN_HAND, w.stack("loaf", 3))
        p.foodData.foodLevel = 10
        // Each use waits 40 ticks for eating to finish. Five meals at 2 nutrition take the food
        // level from 10 to the full 20.
        repeat(3) { w.use(p); w.tick(40) }
        p.inventory.setSelectedSlot(1) // the loose copy the stack left
        assertEquals("loaf", id(p.mainHandItem))
        repeat(2) { w.use(p); w.tick(40) }
        assertEquals(20, p.foodData.foodLevel)
        val loaves = (0 until p.inventory.containerSize).map(p.inventory::getItem).filter { !it.isEmpty }
        // However many times it is eaten, three loaves with the loaf id remain across the
        // inventory.
        assertEquals(3, loaves.sumOf { it.count }); assertTrue(loaves.all { id(it) == "loaf" })
    }

    @Test
    fun `infinite damage mode wears each use and is used up at the end`() = TestWorld(item("crust", "minecraft:bread",
        ""","stackSize":1,"maxDamage":3,"damage":0,"food":{"nutrition":1,"saturation":0,"canAlwaysEat":true},"infinite":{"mode":"damage"}""")).use { w ->
        val p = w.join(); w.hold(p, "crust")
        // Each meal adds one point of wear to the stack.
        w.use(p); w.tick(40); assertEquals(1, p.mainHandItem.damageValue)
        w.use(p); w.tick(40); assertEquals(2, p.mainHandItem.damageValue)
        // The third meal brings wear to 3, equal to maxDamage, and the stack is used up.
        w.use(p); w.tick(40); assertTrue(p.mainHandItem.isEmpty)
    }

    @Test
    fun `awakening ignores a thief and keeps the item when its target is missing`() =
        TestWorld(item("bnd", extra = ""","binding":{},"awakening":{"count":1,"into":"gone"}""")).use { w ->
            val a = w.join("Alex"); val b = w.join("Bea")
            // Alex uses the bound item before Bea takes it.
            val s = w.hold(a, "bnd"); w.use(a)
            b.setItemInHand(InteractionHand.MAIN_HAND, s); kill(w, b)
            // Bea's kill with Alex's item makes no awakening progress.
            assertFalse(tag(s).contains("fiw_awaken_progress"))
            kill(w, a)
            // Alex's kill meets count 1, but the target "gone" has no definition, so the same
            // stack stays in hand with its progress recorded.
            assertSame(s, a.mainHandItem); assertEquals(1.0, tag(s).getDoubleOr("fiw_awaken_progress", 0.0))
        }

    /**
     * An on_right_click apply_effect ability; x carries extra fields such as cooldownTicks.
     */
    private fun eff(effect: String, x: String = "") = ability("apply_effect", "on_right_click", """{"effect":"$effect"}""", x)
}

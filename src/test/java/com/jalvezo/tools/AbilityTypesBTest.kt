/*
 * Table-driven tests for the second batch of ability types: each row builds an item named "it",
 * and each row runs in its own TestWorld. The player is named after the ability type, cut to 16
 * characters, and holds the item while setup, act and check run on a C context. C.hp compares the
 * health of every entity in m, in spawn order, so each check lists one expected health per spawned
 * mob or ally. Non-living targets such as dropped items and orbs go in a separate list. A last
 * test puts four items in one world, each held by its own player, and checks that the timed
 * abilities refuse or lapse once their windows have passed.
 */
package com.jalvezo.tools

import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.component.DataComponents
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.DynamicTest
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestFactory

/**
 * G (second half): one row per ability type — its item JSON, a setup, the player's action and a check of the
 * observable result computed from the row's params. The caster stands at (0.5, 64, 0.5) looking along +Z.
 */
class AbilityTypesBTest {
    /**
     * Holds a row's world and caster; m holds living mobs and allies in spawn order, and e holds
     * other entities the row creates.
     */
    private class C(val w: TestWorld, val p: ServerPlayer) {
        val l get() = w.level
        val m = mutableListOf<LivingEntity>()
        val e = mutableListOf<Entity>()
        /**
         * Skeletons are the default mob; y lets a row place a mob above ground level, as taunt
         * does at 68.
         */
        fun mob(x: Int, z: Int, t: EntityType<out LivingEntity> = EntityType.SKELETON, y: Int = 64) = w.spawn(t, x, y, z).also { m += it }
        /**
         * snapTo places the ally on the caster's z row with zero rotation before recording it in
         * m.
         */
        fun ally(n: String, x: Double) = w.join(n).also { it.snapTo(x, 64.0, 0.5, 0f, 0f); m += it }
        /**
         * Stone at y 63 under each column gives ground for rows whose movement or positions need a
         * floor.
         */
        fun floor(xs: IntRange, zs: IntRange) { for (x in xs) for (z in zs) l.setBlock(BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3) }
        fun use() { w.use(p) }
        fun on(t: LivingEntity) { p.interactOn(t, InteractionHand.MAIN_HAND) }
        /**
         * The whole list is compared, so a wrong number of entities fails as well as a wrong
         * health.
         */
        fun hp(vararg h: Number) = assertEquals(h.map { it.toFloat() }, m.map { it.health })
        /**
         * Comparing amplifier and duration as one pair gives null when the effect is absent, so a
         * missing effect fails with a readable message.
         */
        fun eff(t: LivingEntity, h: Holder<MobEffect>, amp: Int, dur: Int) =
            assertEquals(amp to dur, t.getEffect(h)?.let { it.amplifier to it.duration }, "effect on ${t.name.string}")
        fun near(v: Vec3, a: Vec3) = assertTrue(v.distanceTo(a) < 1e-6, "expected $v, got $a")
        /**
         * Reads the fiw_souls count from the held item's custom data, giving -1 when the key is
         * missing; `!!` fails if the item has no custom data.
         */
        fun souls() = p.mainHandItem.get(DataComponents.CUSTOM_DATA)!!.copyTag().getInt("fiw_souls").orElse(-1)
    }

    /**
     * The item is full item JSON, so rows can hold several abilities or extra item fields.
     */
    private class Row(val type: String, val item: String, val setup: C.() -> Unit, val act: C.() -> Unit, val check: C.() -> Unit)

    /**
     * Builds a single-ability item, a diamond sword on right-click unless told otherwise; extra
     * adds item-level JSON such as soulCapacity.
     */
    private fun one(type: String, params: String, trigger: String = "on_right_click", extra: String = "", base: String = "minecraft:diamond_sword") =
        abilityItem("it", ability(type, trigger, params), base = base, extra = extra)

    /**
     * act defaults to one plain use(), the right-click trigger.
     */
    private fun row(type: String, item: String, setup: C.() -> Unit = {}, act: C.() -> Unit = { use() }, check: C.() -> Unit) =
        Row(type, item, setup, act, check)

    private val rows = listOf(
        // Anchor ahead (+Z, range 8), far end to the side (+X): the line x+z=9 at eye height pulses once after a tick.
        row("ley_line", one("ley_line", """{"range":8,"maxLength":20,"duration":20,"period":10,"lineRadius":1.5,"damage":5,"heal":3}"""),
            { mob(4, 4); mob(2, 2); ally("Ley", 2.5).also { it.snapTo(2.5, 64.0, 6.5, 0f, 0f); it.health = 10f } },
            { use(); p.yRot = -90f; use(); w.tick(2) }) { hp(15, 20, 13) },
        // Two waves of one bolt each, 12 ticks apart (past the hurt cooldown), 4 damage each; the AOE still reaches the knocked-back mob.
        row("lightning_rain", one("lightning_rain", """{"count":2,"waves":2,"waveInterval":12,"delay":2,"radius":0.5,"damage":4,"aoeRadius":6,"affects":"mobs"}"""),
            { floor(1..5, -2..2); mob(3, 0) }, { on(m[0]); w.tick(30) }) { hp(12) },
        // Bolts at 2 and 4 blocks ahead, each hitting only the skeleton under it.
        row("lightning_ray", one("lightning_ray", """{"range":4,"stepDistance":2,"boltInterval":2,"damage":3,"aoeRadius":1.5,"affects":"mobs"}"""),
            { floor(0..0, 0..7); mob(0, 2); mob(0, 4); mob(0, 6) }, { use(); w.tick(5) }) { hp(17, 17, 20) },
        row("lightning_strike", one("lightning_strike", """{"damage":6}"""), { mob(3, 0) }, { on(m[0]) }) { hp(14) },
        row("magnet", one("magnet", """{"radius":5}"""), {
            // One stack lies 4 blocks along +x, inside radius 5, and one lies 9 blocks away,
            // outside it.
            e += ItemEntity(l, 4.5, 64.0, 0.5, ItemStack(Items.STONE)); e += ItemEntity(l, 9.5, 64.0, 0.5, ItemStack(Items.STONE))
            // The orb lies 4 blocks behind the caster; each entity is added to the level after it
            // is built.
            e += ExperienceOrb(l, 0.5, 64.0, -3.5, 5); e.forEach { l.addFreshEntity(it) }
        }) {
            // The near stack moves at 0.25 toward the caster, aimed at a point 0.5 above it: a
            // direction of (-4, 0.5, 0) normalized.
            near(Vec3(-4.0, 0.5, 0.0).normalize().scale(0.25), e[0].deltaMovement)
            // The stack outside radius 5 keeps zero velocity.
            near(Vec3.ZERO, e[1].deltaMovement)
            // The orb is pulled the same way, toward +z, so experience orbs count as pickups.
            near(Vec3(0.0, 0.5, 4.0).normalize().scale(0.25), e[2].deltaMovement)
        },
        // The puppet is pushed along the caster's look at `speed` per tick (moved on ticks 2 and 3).
        row("marionette", one("marionette", """{"speed":0.5,"channelTicks":40}"""), { mob(0, 3, EntityType.ZOMBIE) }, { on(m[0]); w.tick(3) }) {
            // The zombie starts at z 3.5 and is moved 0.5 on each of two ticks, reaching 4.5, and
            // it glows while held.
            assertEquals(4.5, m[0].z, 1e-6); assertTrue(m[0].hasEffect(MobEffects.GLOWING))
        },
        row("mending_aura", one("mending_aura", """{"radius":4,"heal":3}"""),
            { p.health = 10f; mob(2, 0).health = 10f; ally("MendA", 3.5).health = 10f; ally("MendB", 8.5).health = 10f }) {
            // Order in m is skeleton, MendA, MendB: the caster and MendA, within radius 4, gain 3;
            // the skeleton and MendB at x 8.5 stay at 10.
            assertEquals(13f, p.health); hp(10, 13, 10)
        },
        // The look ray meets the stone at (0,65,6); the skeleton under it burns, the one at full range is spared.
        row("meteor_strike", one("meteor_strike", """{"range":10,"radius":2,"damage":5,"igniteSeconds":3}"""),
            { l.setBlock(BlockPos(0, 65, 6), Blocks.STONE.defaultBlockState(), 3); mob(0, 5); mob(0, 9) }) {
            // The skeleton at z 5 is within radius 2 of the impact, takes 5 and burns 3 * 20 = 60
            // ticks; the one at z 9 is outside.
            hp(15, 20); assertEquals(60, m[0].remainingFireTicks); assertFalse(m[1].isOnFire)
        },
        row("passive_buff", one("passive_buff", """{"buffs":["strength","haste"],"buffDuration":60,"amplifier":1}""")) {
            // Only the listed buffs are given, both at amplifier 1 for 60 ticks.
            eff(p, MobEffects.STRENGTH, 1, 60); eff(p, MobEffects.HASTE, 1, 60); assertFalse(p.hasEffect(MobEffects.SPEED))
        },
        row("phase_dash", one("phase_dash", """{"distance":3,"immunity":15}"""), { floor(0..0, 0..5) }) {
            // A dash of 3 moves the caster from z 0.5 to 3.5, with resistance at amplifier 4 for
            // immunity 15.
            near(Vec3(0.5, 64.0, 3.5), p.position()); eff(p, MobEffects.RESISTANCE, 4, 15)
        },
        row("phase_shade", one("phase_shade", """{"distance":2,"windowTicks":40,"recallResistance":25}"""), { floor(0..0, 0..4) },
            { use(); near(Vec3(0.5, 64.0, 2.5), p.position()); assertFalse(p.hasEffect(MobEffects.RESISTANCE)); w.tick(5); use() }) {
            // The first press blinks 2 ahead without resistance; the second press, 5 ticks later
            // and inside windowTicks 40, recalls the caster to the start with resistance 4 for
            // recallResistance 25.
            near(Vec3(0.5, 64.0, 0.5), p.position()); eff(p, MobEffects.RESISTANCE, 4, 25)
        },
        row("prank_swap", one("prank_swap", """{"range":5}"""), { ally("Near", 3.5); ally("Far", 9.5) }) {
            // The caster trades places with the ally within range 5; the ally at x 9.5 is not
            // moved.
            near(Vec3(3.5, 64.0, 0.5), p.position()); near(Vec3(0.5, 64.0, 0.5), m[0].position()); assertEquals(9.5, m[1].x)
        },
        row("rally_aura", one("rally_aura", """{"radius":4,"buffs":["regeneration"],"buffDuration":80,"amplifier":2}"""),
            { ally("RallyA", 3.5); ally("RallyB", 8.5); mob(2, 0) }) {
            // The caster and RallyA, 3 blocks away, get regeneration at amplifier 2 for 80.
            eff(p, MobEffects.REGENERATION, 2, 80); eff(m[0], MobEffects.REGENERATION, 2, 80)
            // RallyB is beyond radius 4, the skeleton is not buffed, and no unlisted speed is
            // given.
            assertFalse(m[1].hasEffect(MobEffects.REGENERATION) || m[2].hasEffect(MobEffects.REGENERATION) || p.hasEffect(MobEffects.SPEED))
        },
        row("rally_banner", one("rally_banner", """{"radius":4,"duration":120,"amplifier":1,"buffs":["speed","bogus"]}"""),
            { ally("BannerA", 3.5); ally("BannerB", 8.5) }) {
            // The unknown "bogus" name is skipped, and speed still reaches the caster and the near
            // ally.
            eff(p, MobEffects.SPEED, 1, 120); eff(m[0], MobEffects.SPEED, 1, 120)
            // RallyB is outside radius 4, and no unlisted resistance is given.
            assertFalse(m[1].hasEffect(MobEffects.SPEED) || p.hasEffect(MobEffects.RESISTANCE))
        },
        // A single-use kit (paper) restores repairAmount + repairPercent × max durability to the off-hand sword.
        row("repair", one("repair", """{"repairAmount":10,"repairPercent":0.1}""", base = "minecraft:paper"),
            { p.setItemInHand(InteractionHand.OFF_HAND, ItemStack(Items.IRON_SWORD).also { it.damageValue = 200 }) }) {
            // An iron sword's maximum durability is 250: 10 + 0.1 * 250 = 35 is repaired (200 to
            // 165), and the paper kit is used up.
            assertEquals(200 - (10 + 0.1 * 250).toInt(), p.offhandItem.damageValue); assertTrue(p.mainHandItem.isEmpty)
        },
        row("repulse_ward", one("repulse_ward", """{"radius":3,"knockback":1.2}"""), { mob(2, 0); mob(5, 0) }) {
            // The skeleton at 2, within radius 3, is pushed +x at knockback 1.2 with 0.3 upward;
            // the one at 5 keeps zero velocity.
            near(Vec3(1.2, 0.3, 0.0), m[0].deltaMovement); near(Vec3.ZERO, m[1].deltaMovement)
        },
        // Parry on right-click: the blocked 4-damage hit is cancelled and half goes back; the sneaking strike then deals its bonus.
        row("riposte", abilityItem("it", ability("riposte", "on_right_click", """{"reflect":0.5,"riposteWindow":40}"""),
            ability("riposte", "on_shift_right_click", """{"mode":"strike","bonus":7}""")), { mob(2, 0) }, {
            // The parry is raised first, so the skeleton's 4-damage hit is blocked.
            use(); p.hurtServer(l, l.damageSources().mobAttack(m[0]), 4f)
            // Clearing invulnerableTime lets the strike land, and sneaking selects the strike
            // ability: the skeleton loses 0.5 * 4 = 2 reflected plus bonus 7, ending at 11.
            m[0].invulnerableTime = 0; p.isShiftKeyDown = true; on(m[0])
        }) { assertEquals(20f, p.health); hp(11) },
        row("riptide_dash", one("riptide_dash", """{"distance":10,"vertical":0.5}""")) { near(Vec3(0.0, 0.5, 2.0), p.deltaMovement) },
        row("runic_sequence", one("runic_sequence", """{"sequence":["up","down"],"radius":4,"damage":6}"""), { mob(3, 0); mob(6, 0) },
            { p.xRot = -60f; use(); hp(20, 20); p.xRot = 60f; use() }) { hp(14, 20) },
        // Health 5 of 20: heal = baseHeal + bonusHeal × 0.75.
        row("sanguine_strike", one("sanguine_strike", """{"baseHeal":1,"bonusHeal":4}"""), { p.health = 5f; mob(2, 0) }, { on(m[0]) }) {
            // At 5 of 20 health 0.75 is missing: 1 + 4 * 0.75 = 4, so health goes from 5 to 9.
            assertEquals(9f, p.health)
        },
        // Mark, bind (sneaking): a quarter of an 8-damage hit goes to the skeleton; losing it costs the backlash.
        row("sanguine_tether", abilityItem("it", ability("sanguine_tether", "on_right_click", """{"markWindow":40}"""),
            ability("sanguine_tether", "on_shift_right_click", """{"mode":"bind","splitFraction":0.25,"backlash":3,"durationTicks":100}""")),
            { mob(2, 0) }, { on(m[0]); p.isShiftKeyDown = true; use(); p.hurtServer(l, l.damageSources().magic(), 8f) }) {
            // A quarter of 8 (2) goes to the skeleton (18), and the caster takes 6 (14);
            // discarding the skeleton breaks the tether and backlash 3 leaves 11.
            assertEquals(14f, p.health); hp(18); m[0].discard(); w.tick(1); assertEquals(11f, p.health)
        },
        row("saturation_aura", one("saturation_aura", """{"foodLevel":18,"amount":3}"""),
            { p.foodData.foodLevel = 10; p.foodData.setSaturation(0f) }, { use(); assertEquals(13, p.foodData.foodLevel); use(); use() }) {
            // The first use raises food from 10 by 3 to 13; the next two stop at foodLevel 18, and
            // saturation ends at 2.
            assertEquals(18, p.foodData.foodLevel); assertEquals(2f, p.foodData.saturationLevel)
        },
        row("second_wind", one("second_wind", """{"threshold":0.5,"heal":6,"resistDuration":40,"resistAmplifier":2,"absorptionDuration":60}"""),
            act = { p.health = 12f; use(); assertFalse(p.hasEffect(MobEffects.RESISTANCE)); p.health = 8f; use() }) {
            // At 12 of 20 (0.6, above threshold 0.5) nothing happens; at 8 of 20 the heal of 6
            // gives 14, with resistance at amplifier 2 for 40 and absorption at amplifier 1 for
            // 60.
            assertEquals(14f, p.health); eff(p, MobEffects.RESISTANCE, 2, 40); eff(p, MobEffects.ABSORPTION, 1, 60)
        },
        row("slash_wave", one("slash_wave", """{"speed":1,"range":6,"damage":5,"width":1,"hitRadius":1,"knockback":0}"""),
            { mob(0, 4); mob(0, 9) }, { use(); w.tick(8) }) { hp(15, 20) },
        // Fires on the third tick along the look; armour (zombie) is ignored; nothing behind or past range is hit.
        row("sonic_boom", one("sonic_boom", """{"windup":3,"damage":9,"width":1,"range":8,"knockback":1,"ignoreArmor":1}"""),
            { mob(0, 4, EntityType.ZOMBIE); mob(0, -4); mob(0, 10) }, { use(); w.tick(2); hp(20, 20, 20); w.tick(1) }) {
            // The zombie takes all 9, ignoring its armour (11), and is knocked at least 1 along
            // +z; the skeleton behind and the one at z 10, past range 8, are untouched.
            hp(11, 20, 20); assertTrue(m[0].deltaMovement.z >= 1.0)
        },
        row("soul_collector", one("soul_collector", "{}", extra = ""","soulCapacity":2"""), act = { repeat(3) { use() } }) {
            // soulCapacity 2 from the item JSON caps three presses at 2 souls, and the last chat
            // message shows 2/2.
            assertEquals(2, souls()); assertTrue(p.chatMessages.last().string.contains("2/2"))
        },
        row("soul_harvest", one("soul_harvest", """{"heal":4,"buffDuration":60,"strengthAmplifier":1,"speedAmplifier":2}"""), { p.health = 10f }) {
            // The heal of 4 brings health from 10 to 14, with strength at amplifier 1 and speed at
            // amplifier 2, both for 60.
            assertEquals(14f, p.health); eff(p, MobEffects.STRENGTH, 1, 60); eff(p, MobEffects.SPEED, 2, 60)
        },
        // 3 souls, cost 2: the first lash lands (6 damage, heals 3), the second has too few souls.
        row("soul_lash", one("soul_lash", """{"soulCost":2,"bonusDamage":6,"lifesteal":0.5}""", extra = ""","customData":{"fiw_souls":3}"""),
            { p.health = 10f; mob(2, 0) }, { on(m[0]); m[0].invulnerableTime = 0; on(m[0]) }) {
            // The first lash deals 6 (14) and heals 0.5 * 6 = 3 (13), using 2 of 3 souls; the one
            // soul left is too few for the second lash.
            hp(14); assertEquals(13f, p.health); assertEquals(1, souls())
        },
        row("summon", one("summon", """{"entity":"minecraft:wolf","count":3,"duration":30,"spawnRadius":2}"""), act = { use(); w.tick(29) }) {
            // Only tamable animals within 5 blocks of the caster are counted.
            val wolves = l.getEntitiesOfClass(TamableAnimal::class.java, p.boundingBox.inflate(5.0))
            assertEquals(3, wolves.size)
            // Each wolf is tamed, owned by the caster, tagged fiw_summon, and exactly spawnRadius
            // 2 from the caster horizontally.
            wolves.forEach { assertTrue(it.isTame && it.owner === p && "fiw_summon" in it.tags); assertEquals(2.0, Vec3(it.x - p.x, 0.0, it.z - p.z).length(), 1e-6) }
            // The next tick reaches duration 30, and every summoned wolf is gone.
            w.tick(1); assertEquals(0, l.getEntitiesOfClass(TamableAnimal::class.java, p.boundingBox.inflate(5.0)).size)
        },
        // Box: radius sideways, radius/2 up and down.
        row("taunt", one("taunt", """{"radius":6}"""), { mob(4, 0, EntityType.ZOMBIE); mob(8, 0, EntityType.ZOMBIE); mob(0, 3, EntityType.ZOMBIE, 68) }) {
            // The zombie at x 4 is inside radius 6; the one at x 8 is outside, and the one 4
            // blocks up is past radius / 2 = 3 vertically, so neither targets the caster.
            assertEquals(listOf(p, null, null), m.map { (it as Mob).target })
        },
    )

    /** The stateful abilities (AbilityState, ZoneEffects) keep to their configured windows and refuse outside them. */
    @Test
    fun `g stateful abilities keep to their windows`() = TestWorld(
        abilityItem("parry", ability("riposte", "on_right_click", """{"parryWindow":4,"riposteWindow":10}"""),
            ability("riposte", "on_shift_right_click", """{"mode":"strike","bonus":7}""")),
        abilityItem("tether", ability("sanguine_tether", "on_right_click", """{"markWindow":5}"""),
            ability("sanguine_tether", "on_shift_right_click", """{"mode":"bind","splitFraction":0.5,"backlash":3,"durationTicks":20}""")),
        abilityItem("shade", ability("phase_shade", "on_right_click", """{"distance":2,"windowTicks":20}""")),
        abilityItem("ley", ability("ley_line", "on_right_click", """{"range":8,"maxLength":12,"duration":30,"period":10,"damage":3}""")),
    ).use { w ->
        // Parry expired after 4 ticks: the hit lands and no riposte is armed; a riposte unused for 10 ticks lapses.
        val a = C(w, w.join("Parry")).apply { w.hold(p, "parry"); mob(2, 0) }
        // Five ticks pass parryWindow 4, so the hit lands in full (20 to 16) and the sneaking
        // strike has no riposte to use.
        a.run { use(); w.tick(5); p.hurtServer(l, l.damageSources().mobAttack(m[0]), 4f); p.isShiftKeyDown = true; on(m[0]) }
        // A fresh parry blocks the second hit, but 11 ticks pass riposteWindow 10 before the
        // strike, so the skeleton loses only the reflected share, not the bonus 7.
        a.run { p.isShiftKeyDown = false; use(); p.hurtServer(l, l.damageSources().mobAttack(m[0]), 4f); w.tick(11); p.isShiftKeyDown = true; on(m[0]) }
        // Only the first, unparried hit reached the caster; the skeleton lost 2 to the parry.
        assertEquals(16f, a.p.health); a.hp(18)
        // A mark older than markWindow cannot be bound; a tether stops splitting (and owes no backlash) after durationTicks.
        val t = C(w, w.join("Tether")).apply { w.hold(p, "tether"); mob(-3, 0) }
        // Six ticks pass markWindow 5, so the bind is refused.
        t.run { on(m[0]); w.tick(6); p.isShiftKeyDown = true; use() }
        assertEquals("No fresh mark to bind.", t.p.actionBarMessages.last().string)
        // A fresh mark is bound at once; splitFraction 0.5 of 8 sends 4 to the skeleton and 4 to
        // the caster (16).
        t.run { p.isShiftKeyDown = false; on(m[0]); p.isShiftKeyDown = true; use(); p.hurtServer(l, l.damageSources().magic(), 8f) }
        // After 21 ticks, past durationTicks 20, the next 8 is taken in full (8), and discarding
        // the skeleton adds no backlash.
        t.run { w.tick(21); p.invulnerableTime = 0; p.hurtServer(l, l.damageSources().magic(), 8f); m[0].discard(); w.tick(2) }
        assertEquals(8f, t.p.health); t.hp(16)
        // A shade past windowTicks is not recalled: the next press blinks forward again.
        val s = C(w, w.join("Shade")).apply { w.hold(p, "shade"); floor(0..0, 0..5) }
        // 21 ticks pass windowTicks 20, so the second press blinks 2 forward again, from 2.5 to
        // 4.5.
        s.run { use(); w.tick(21); use() }
        s.near(Vec3(0.5, 64.0, 4.5), s.p.position())
        // Too long a line uses up the anchor; the next line pulses duration/period = 3 times.
        val ly = C(w, w.join("Ley")).apply { w.hold(p, "ley"); mob(4, 4) }
        // The anchor is set 8 ahead; turning around puts the end point 8 behind, a line of about
        // 16, longer than maxLength 12.
        ly.run { use(); p.yRot = 180f; use() }
        assertTrue(ly.p.actionBarMessages.last().string.contains("too far"))
        // Yaw -90 looks along +x, so the new anchor is set to that side; yaw 0 looks along +z
        // again, and the second use draws the line through the skeleton at (4, 4).
        ly.run { p.yRot = -90f; use(); assertTrue(p.actionBarMessages.last().string.contains("anchor set")); p.yRot = 0f; use(); w.tick(40) }
        // Three pulses of damage 3 take the skeleton from 20 to 11.
        ly.hp(11)
    }

    @TestFactory
    fun `g ability types B each give their configured effect`() = rows.map { r ->
        DynamicTest.dynamicTest(r.type) {
            // Every row gets its own world, so no entities, timers or messages carry over between
            // rows.
            TestWorld(r.item).use { w ->
                val c = C(w, w.join(r.type.take(16)))
                w.hold(c.p, "it")
                // setup, act and check run in this order on the same C, so checks see everything
                // the earlier steps spawned.
                r.setup(c); r.act(c); r.check(c)
            }
        }
    }
}

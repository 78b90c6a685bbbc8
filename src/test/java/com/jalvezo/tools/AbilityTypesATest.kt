/*
 * Table-driven tests for the first batch of ability types: each Row gives an ability type, its
 * trigger and JSON params, and the item built from them is held by a freshly joined player in its
 * own TestWorld. The row's setup, act and check then run in that order on one S context. S records
 * spawned mobs and allies in spawn order, so checks refer to them as m[0], m[1] and so on.
 * Expected values are written as arithmetic on the row's params. The two plain tests put several
 * items in one world and switch between them with hold, so health, invulnerability and game time
 * carry from step to step and the order of steps matters.
 */
package com.jalvezo.tools

import com.jalvezo.tools.elemental.ElementalStatus
import com.jalvezo.tools.elemental.ElementalStatusTracker
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffects.*
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.arrow.Arrow
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.DynamicTest
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestFactory

/** G (first 30 types): each ability fires from its own config and its observable result matches the params. */
class AbilityTypesATest {
    /** One row's world: the caster [p] at (0.5, 64, 0.5) looking +z, and the mobs/allies of the setup in [m]. */
    class S(val w: TestWorld, val p: ServerPlayer) {
        /**
         * Entities are kept in spawn order, so the order of calls in a row's setup fixes what
         * m[0], m[1] and m[2] mean in its check.
         */
        val m = mutableListOf<LivingEntity>()
        /**
         * The first spawned entity; it throws if the setup spawned nothing, so rows that use g or
         * the default on() must spawn first.
         */
        val g get() = m[0]
        /**
         * Scratch value that an act can fill for its check; gravity_singularity stores the
         * caster's ticksUsingItem here before releasing.
         */
        var n = 0
        /**
         * The default z of 3 puts the mob three blocks along the caster's +z look line at block
         * height 64.
         */
        fun <T : LivingEntity> mob(t: EntityType<T>, x: Int = 0, z: Int = 3) = w.spawn(t, x, 64, z).also { m += it }
        fun golem(x: Int = 0, z: Int = 3) = mob(EntityType.IRON_GOLEM, x, z) // 100 HP, no armour, no knockback
        /**
         * The ally is named after the current size of m so every joined player gets a distinct
         * name; it is placed on the caster's z row before being recorded.
         */
        fun ally(x: Double, hp: Float = 20f) = w.join("Ally${m.size}").also { it.teleportTo(x, 64.0, 0.5); it.health = hp; m += it }
        fun use() = w.use(p)
        /**
         * Right-click interaction on an entity, g by default; rows whose ability needs a target
         * use this instead of use().
         */
        fun on(e: LivingEntity = g) = p.interactOn(e, InteractionHand.MAIN_HAND)
        fun tick(k: Int) = w.tick(k)
        /**
         * Compares as doubles within 1e-3, so Float health, Double positions and integer
         * arithmetic such as 100 - 3 - 5 can be checked against each other.
         */
        fun near(exp: Number, act: Number, what: String = "") = assertEquals(exp.toDouble(), act.toDouble(), 1e-3, what)
        fun hp(e: LivingEntity, v: Number) = near(v, e.health, "health of ${e.type}")
        /**
         * Fails if the effect is missing, then requires the exact remaining duration and
         * amplifier, so the check must run before any tick that would count the effect down.
         */
        fun fx(e: LivingEntity, h: Holder<MobEffect>, dur: Int, amp: Int = 0) {
            val i = e.getEffect(h); assertNotNull(i, "$h on ${e.type}")
            assertEquals(dur, i!!.duration); assertEquals(amp, i.amplifier)
        }
        /**
         * Flag 3 updates neighbours and sends the change to clients, as a normal block placement
         * does.
         */
        fun setBlock(x: Int, y: Int, z: Int, b: net.minecraft.world.level.block.Block) = w.level.setBlock(BlockPos(x, y, z), b.defaultBlockState(), 3)
    }

    /**
     * more is a second ability JSON placed on the same item, and extra is passed to abilityItem as
     * additional item JSON; act falls back to a plain use().
     */
    class Row(val type: String, val trigger: String, val params: String, val more: String = "", val extra: String = "",
              val setup: S.() -> Unit = {}, val act: S.() -> Unit = { use() }, val check: S.() -> Unit)

    private val rc = "on_right_click"
    private val rows = listOf(
        Row("aegis_shield", rc, """{"pool":5,"duration":100}""",
            act = { use(); p.hurtServer(w.level, w.level.damageSources().magic(), 8f) }) { hp(p, 20 - (8 - 5)) },
        Row("altar_sacrifice", rc, """{"heal":4,"boonTicks":60,"strength":1,"absorption":0,"threshold":0.3}""",
            setup = { golem().health = 25f; p.health = 10f }, act = { on() }) {
            // The golem at 25 of 100 HP is below the 0.3 threshold, so it is consumed; the player
            // goes from 10 to 10 + 4 = 14 and gets strength at amplifier 1 and absorption at
            // amplifier 0, both for boonTicks 60.
            assertFalse(g.isAlive); hp(p, 14); fx(p, STRENGTH, 60, 1); fx(p, ABSORPTION, 60, 0)
        },
        Row("apply_effect", rc, """{"effect":"slowness","duration":60,"amplifier":2,"target":"target"}""",
            setup = { golem() }, act = { on() }) { fx(g, SLOWNESS, 60, 2); assertFalse(p.hasEffect(SLOWNESS)) },
        Row("aqua_kit", rc, """{"buffDuration":80}""", setup = { setBlock(0, 65, 0, Blocks.WATER) }) {
            // The water is placed in the block above the caster's feet; each buff has the default
            // amplifier 0 and lasts buffDuration 80.
            listOf(WATER_BREATHING, DOLPHINS_GRACE, NIGHT_VISION).forEach { fx(p, it, 80) }
        },
        Row("arc_slash_barrage", rc, """{"rolls":[0],"startDelay":0,"damage":3,"slashIgnoreArmor":1,"knockback":0,"finalDamage":5,"finalDelay":12,"behindDistance":2}""",
            setup = { golem() }, act = { on(); tick(25) }) { hp(g, 100 - 3 - 5); near(g.z - 2, p.z, "behind"); near(g.x, p.x) },
        Row("arc_slash_storm", rc, """{"rolls":[0,0],"radius":6,"startDelay":0,"slashInterval":12,"damage":4,"slashIgnoreArmor":1,"knockback":0}""",
            setup = { golem(); golem(z = 12) }, act = { use(); tick(30) }) { hp(m[0], 100 - 2 * 4); hp(m[1], 100) },
        Row("arrow_rain", rc, """{"count":5,"waves":2,"delay":0,"waveInterval":1,"damage":7,"radius":4}""", act = { use(); tick(3) }) {
            // The box spans the whole test area, so every arrow spawned anywhere in the world is
            // counted.
            val a = w.level.getEntitiesOfClass(Arrow::class.java, AABB(-99.0, 0.0, -99.0, 99.0, 200.0, 99.0))
            // With waveInterval 1, the three ticks are enough for both waves to spawn.
            assertEquals(6, a.size) // ceil(5 / 2) per wave
            // The 35..46 window is wider than the radius of 4 on either side of the point 40
            // blocks ahead.
            a.forEach { near(7, it.baseDamage); assertSame(p, it.owner); assertTrue(it.z in 35.0..46.0, "z ${it.z}") } // 40 ahead (miss = ray end)
        },
        Row("beacon_aura", rc, """{"buff":"regeneration","radius":6,"buffDuration":80,"amplifier":1}""",
            setup = { ally(3.5); ally(20.5); mob(EntityType.SKELETON) }) {
            // The ally at x 3.5 is within radius 6 and the one at 20.5 is not; the skeleton at z 3
            // is inside the radius but gets nothing.
            fx(p, REGENERATION, 80, 1); fx(m[0], REGENERATION, 80, 1); assertFalse(m[1].hasEffect(REGENERATION)); assertFalse(m[2].hasEffect(REGENERATION))
        },
        Row("beacon_ping", rc, """{"height":5}""", setup = { w.level.particles.clear() }) {
            // The particle list was cleared in setup, so the count covers this cast only: 5 * 2 +
            // 1 = 11 end rod particles.
            assertEquals(5 * 2 + 1, w.level.particles.count { it == ParticleTypes.END_ROD })
        },
        Row("beam", rc, """{"windup":0,"duration":3,"damage":2,"range":10}""",
            setup = { golem() }, act = { use(); repeat(6) { g.invulnerableTime = 0; tick(1) } }) { hp(g, 100 - 3 * 2) },
        Row("blood_debt", rc, """{"mode":"bank","healthCost":4,"charges":2,"windowTicks":40,"backlashPerCharge":3}""",
            more = ability("blood_debt", "on_shift_right_click", """{"mode":"spend","bonusDamage":5,"lifesteal":2}"""),
            setup = { golem() }, act = { use(); hp(p, 16); p.setShiftKeyDown(true); on(); hp(p, 18); tick(45) }) {
            // Banking costs healthCost 4 (20 to 16); spending one charge adds bonusDamage 5 (golem
            // 95) and heals lifesteal 2 (18); after 45 ticks, past windowTicks 40, the one charge
            // left of 2 costs backlashPerCharge 3, leaving 15.
            hp(g, 95); hp(p, 18 - 3) // one unspent charge collected
        },
        Row("blood_pact", rc, """{"hpCost":0.5,"multiplier":2}""", setup = { golem() }, act = { on() }) { hp(p, 10); hp(g, 100 - 10 * 2) },
        Row("chill_aura", rc, """{"radius":5,"duration":70,"amplifier":2}""",
            setup = { mob(EntityType.SKELETON); mob(EntityType.SKELETON, 0, 9) }) { fx(m[0], SLOWNESS, 70, 2); assertFalse(m[1].hasEffect(SLOWNESS)) },
        Row("cleave", rc, """{"radius":4,"damage":5}""", setup = { golem(); golem(x = 2); golem(z = 9) }, act = { on() }) {
            // The interacted golem itself is untouched; only the golem two blocks to the side,
            // within radius 4, takes 5, and the one at z 9 is out of range.
            hp(m[0], 100); hp(m[1], 95); hp(m[2], 100)
        },
        Row("combat_focus", rc, """{"radius":6,"buffDuration":50,"amplifier":1}""", setup = { mob(EntityType.SKELETON) }) {
            // The skeleton within radius 6 is enough for the caster to get both haste and speed at
            // amplifier 1 for 50 ticks.
            fx(p, HASTE, 50, 1); fx(p, SPEED, 50, 1)
        },
        Row("coward_mark", rc, """{"radius":5,"duration":90}""", setup = { mob(EntityType.SKELETON); mob(EntityType.SKELETON, 0, 9) }) {
            // Only the skeleton at z 3 is inside radius 5; the one at z 9 is not marked.
            fx(m[0], GLOWING, 90); assertFalse(m[1].hasEffect(GLOWING))
        },
        Row("grapple", rc, """{"range":20,"pullSpeed":1.0,"launchBoost":0.3}""", setup = { setBlock(0, 65, 8, Blocks.STONE) },
            act = { use(); near(0.3, p.deltaMovement.y, "launch"); tick(1) }) {
            // The stone 8 blocks ahead is within range 20; one tick after the 0.3 launch the
            // velocity has length pullSpeed 1.0 and points mostly along +z, and four ticks later
            // the caster is past z 4.
            near(1.0, p.deltaMovement.length(), "pull speed"); assertTrue(p.deltaMovement.z > 0.9); tick(4); assertTrue(p.z > 4, "z ${p.z}")
        },
        Row("grappling_pull", rc, """{"pullStrength":0.8}""", setup = { mob(EntityType.SKELETON, 0, 5) }, act = { on() }) {
            // The skeleton 5 blocks ahead is pulled toward the caster along -z at pullStrength
            // 0.8, lifted 0.25, with no sideways part.
            val d = g.deltaMovement; near(0, d.x); near(0.25, d.y); near(-0.8, d.z)
        },
        Row("gravity_singularity", "on_charge_release", """{"maxChargeTicks":40,"minRadius":2,"maxRadius":6,"pullStrength":0.5,"duration":8,"period":4,"damage":10,"range":4}""",
            extra = ""","chargeable":{}""", setup = { golem(3, 4) },
            act = { use(); tick(20); n = p.ticksUsingItem; p.releaseUsingItem(); tick(1) }) {
            // t is the fraction of maxChargeTicks held; n is read before release because releasing
            // ends the use.
            val t = n / 40.0
            // The pull scales as 0.4 + 0.6 t of pullStrength toward -x, since the golem sits at x
            // 3: for n = 20, t = 0.5 and the pull is 0.5 * 0.7 = 0.35. After duration 8 the damage
            // is 10 t, for example 5.
            assertTrue(n > 0); near(-0.5 * (0.4 + 0.6 * t), g.deltaMovement.x, "pull"); tick(8); hp(g, 100 - 10 * t)
        },
        Row("gravity_well", rc, """{"range":4,"radius":5,"pullStrength":0.5,"duration":1,"period":1}""", setup = { golem(3, 4) }, act = { use(); tick(1) }) {
            // The golem lies at the same z as the well, so its whole pull of 0.5 points along -x
            // and none along z.
            near(-0.5, g.deltaMovement.x, "pull"); near(0, g.deltaMovement.z)
        },
        Row("ground_slam", rc, """{"windup":5,"radius":4,"damage":6,"knockback":0.8,"hop":0.5}""", setup = { golem() },
            act = { use(); near(0.5, p.deltaMovement.y, "hop"); tick(4); hp(g, 100); tick(1) }) { hp(g, 94); near(0.8, g.deltaMovement.z) },
        Row("heal_on_hit", "on_attack", """{"amount":3}""", setup = { golem(); p.health = 10f }, act = { p.attack(g) }) { hp(p, 13) },
        Row("healing_totem", rc, """{"radius":5,"pulseAmount":2,"lifetime":40,"period":20}""",
            setup = { p.health = 10f; ally(2.5, 10f); ally(12.5, 10f) }, act = { use(); tick(60) }) { hp(p, 14); hp(m[0], 14); hp(m[1], 10) },
        Row("heartbeat_cast", rc, """{"beatInterval":20,"tolerance":10,"damage":4,"onBeatMultiplier":2,"onBeatHeal":3,"radius":5}""",
            setup = { golem(); p.health = 10f }) { hp(g, 100 - 4 * 2); hp(p, 13) },
        Row("hemorrhage", rc, """{"dps":4,"pulses":3,"intervalTicks":10}""", setup = { golem() }, act = { on(); tick(50) }) {
            // dps 4 over intervalTicks 10 is 4 * 10 / 20 = 2 per pulse; three pulses leave 94, and
            // 50 ticks cover all of them.
            hp(g, 100 - 4 * 10 / 20.0 * 3)
        },
        Row("holder_debuff", rc, """{"debuffs":["weakness","mining_fatigue"],"buffDuration":60,"amplifier":1}""") {
            // Both listed debuffs land on the holder at amplifier 1 for 60 ticks, and the slowness
            // that the refusal test gets as its default is absent here.
            fx(p, WEAKNESS, 60, 1); fx(p, MINING_FATIGUE, 60, 1); assertFalse(p.hasEffect(SLOWNESS))
        },
        Row("homing_bolt", rc, """{"speed":1,"range":20,"damage":7,"aoeRadius":1,"trackRange":12,"turnRate":90}""",
            setup = { golem(3, 6) }, act = { use(); tick(12) }) { hp(g, 93) },
        Row("hornet_swarm", rc, """{"radius":5}""", setup = { mob(EntityType.SKELETON); mob(EntityType.SKELETON, 0, 4) }) {
            // Only the skeleton at z 3 is pushed, by (0, 0.1, 0.2); the one at z 4, also inside
            // radius 5, does not move.
            val d = m[0].deltaMovement; near(0.2, d.z); near(0.1, d.y); near(0, m[1].deltaMovement.length())
        },
        Row("ice_lance", rc, """{"damage":5,"slowDuration":60,"slowAmplifier":2}""", setup = { golem() }, act = { on() }) {
            // The lance deals 5, adds slowness at amplifier 2 and slow falling at amplifier 0,
            // both for 60 ticks, and records the golem as FROZEN by its UUID.
            hp(g, 95); fx(g, SLOWNESS, 60, 2); fx(g, SLOW_FALLING, 60); assertTrue(ElementalStatusTracker.has(g.uuid, ElementalStatus.FROZEN))
        },
        Row("ignite", rc, """{"seconds":3}""", setup = { golem() }, act = { on() }) { assertEquals(3 * 20, g.remainingFireTicks) },
    )

    /**
     * Each row becomes a dynamic test named after its ability type.
     */
    @TestFactory
    fun `g ability types a-i`() = rows.map { r ->
        DynamicTest.dynamicTest(r.type) {
            // The item carries the row's main ability, plus the second one only when more is not
            // empty.
            val abs = listOf(ability(r.type, r.trigger, r.params)) + listOfNotNull(r.more.ifEmpty { null })
            // use closes the world after the row, so no row sees another row's entities or state.
            TestWorld(abilityItem("t", *abs.toTypedArray(), extra = r.extra)).use { w ->
                val s = S(w, w.join())
                w.hold(s.p, "t")
                // setup, act and check run in this order on the same S, so checks see the entities
                // and fields the earlier steps left.
                s.apply(r.setup).apply(r.act).apply(r.check)
            }
        }
    }

    /**
     * All steps share one world, player and golem, so each expected health builds on the steps
     * before it.
     */
    @Test
    fun `g ability refusals, expiry and replacement`() = TestWorld(
        abilityItem("aeg", ability("aegis_shield", rc, """{"pool":5,"duration":5}""")),
        abilityItem("beat", ability("heartbeat_cast", rc, """{"beatInterval":20,"tolerance":2,"damage":4,"onBeatMultiplier":3,"onBeatHeal":3,"radius":5}""")),
        abilityItem("debt", ability("blood_debt", rc, """{"healthCost":4}"""), ability("blood_debt", "on_shift_right_click", """{"mode":"SPEND","bonusDamage":5}""")),
        abilityItem("altar", ability("altar_sacrifice", rc, "{}")),
        abilityItem("hex", ability("holder_debuff", rc, """{"debuffs":"nope","buffDuration":"30"}""")),
        abilityItem("bleed", ability("hemorrhage", rc, """{"dps":4,"pulses":3,"intervalTicks":10}"""),
            ability("hemorrhage", "on_shift_right_click", """{"dps":2,"pulses":1,"intervalTicks":10}""")),
        abilityItem("hook", ability("grapple", rc, "{}")),
    ).use { w ->
        val s = S(w, w.join()); val p = s.p; val g = s.golem()
        val magic = w.level.damageSources().magic()
        // Clearing invulnerableTime after every hit lets the next hit land at once.
        fun hit(a: Float) { p.hurtServer(w.level, magic, a); p.invulnerableTime = 0 }
        fun sneak(b: Boolean) = p.setShiftKeyDown(b)
        // aegis: one pool across hits, nothing left once it has expired
        w.hold(p, "aeg"); s.use(); hit(3f); s.hp(p, 20); hit(3f); s.hp(p, 19)
        // Pool 5 absorbs the first 3 (20) and 2 of the next 3 (19); after recasting, tick(5) runs
        // out duration 5, so a hit of 4 lands in full (15).
        s.use(); s.tick(5); hit(4f); s.hp(p, 15)
        // heartbeat: off the beat base damage and no heal; on the beat ×3 and the heal
        w.hold(p, "beat"); while (w.level.gameTime % 20 != 10L) s.tick(1)
        // Off the beat the golem takes the base 4 (96) and the caster is not healed.
        p.health = 10f; s.use(); s.hp(g, 96); s.hp(p, 10)
        // Ten ticks later the game time is on the beat: 4 * 3 = 12 (84) and onBeatHeal 3 (13).
        s.tick(10); g.invulnerableTime = 0; s.use(); s.hp(g, 84); s.hp(p, 13)
        // blood debt: no bank at health <= cost + 1, no spend without a charge; "SPEND" spends
        w.hold(p, "debt"); p.health = 5f; s.use(); s.hp(p, 5); sneak(true); s.on(g); s.hp(g, 84); sneak(false)
        // Banking at 20 costs 4 (16); the upper-case "SPEND" is accepted, dealing bonusDamage 5
        // (79) and leaving the caster at 18.
        p.health = 20f; s.use(); s.hp(p, 16); sneak(true); g.invulnerableTime = 0; s.on(g); s.hp(g, 79); s.hp(p, 18); sneak(false)
        // altar: a healthy mob or a player is no offering
        w.hold(p, "altar"); val ally = s.ally(0.5).also { it.teleportTo(0.5, 64.0, 2.5); it.health = 1f }
        // Neither the golem at 79 of 100 nor the ally player is taken, and the caster gets no
        // strength.
        s.on(g); s.on(ally); assertTrue(g.isAlive && ally.isAlive); s.hp(g, 79); assertFalse(p.hasEffect(STRENGTH))
        // holder debuff: unknown names give the default slowness; numbers may be strings
        w.hold(p, "hex"); s.use(); s.fx(p, SLOWNESS, 30)
        // hemorrhage: a new bleed replaces the old one (one 1-damage pulse instead of three of 2)
        w.hold(p, "bleed"); s.on(g); sneak(true); s.on(g); sneak(false); s.tick(40); s.hp(g, 78)
        // grapple: nothing in reach, no launch
        w.hold(p, "hook"); p.deltaMovement = net.minecraft.world.phys.Vec3.ZERO; s.use(); s.near(0, p.deltaMovement.y)
    }

    /**
     * Several geometry cases run in one world; each one resets the caster's position or blocks set
     * by the case before it.
     */
    @Test
    fun `g ability geometry - walls, blocked teleport, locked scope, aimed rain`() = TestWorld(
        abilityItem("beam", ability("beam", rc, """{"windup":0,"duration":2,"damage":3}""")),
        abilityItem("arc", ability("arc_slash_barrage", rc, """{"rolls":[0],"startDelay":0,"damage":0,"finalDamage":2,"finalDelay":0,"behindDistance":2,"knockback":0}""")),
        abilityItem("arcH", ability("arc_slash_barrage", rc, """{"rolls":[0],"startDelay":0,"damage":0,"finalDamage":2,"finalDelay":0,"affects":"hostiles"}""")),
        abilityItem("rain", ability("arrow_rain", "on_attack", """{"count":4,"waves":1,"delay":0,"radius":1,"height":12}""")),
    ).use { w ->
        val s = S(w, w.join()); val p = s.p; val g = s.golem()
        // a wall between caster and golem stops the beam
        s.setBlock(0, 65, 2, Blocks.STONE); w.hold(p, "beam"); s.use(); s.tick(3); s.hp(g, 100)
        // the spot behind the golem is solid: the caster lands on the golem instead
        s.setBlock(0, 65, 2, Blocks.AIR); s.setBlock(0, 64, 1, Blocks.STONE)
        // Slash damage is 0 and finalDamage is 2, so the golem goes from 100 to 98; the caster
        // ends on the golem's z.
        w.hold(p, "arc"); s.on(g); s.tick(8); s.near(g.z, p.z, "on target"); s.hp(g, 98)
        // a golem outside the "hostiles" scope is not locked on: no teleport to it, no final hit
        p.teleportTo(0.5, 64.0, 0.5); w.hold(p, "arcH"); s.on(g); s.tick(8); s.near(0.5, p.z, "stays"); s.hp(g, 98)
        // an attack aims the rain over the struck mob, `height` above it
        p.teleportTo(0.5, 64.0, 0.5); w.hold(p, "rain"); g.invulnerableTime = 0; p.attack(g); s.tick(1)
        // Every arrow in the test area is collected.
        val a = w.level.getEntitiesOfClass(Arrow::class.java, AABB(-99.0, 0.0, -99.0, 99.0, 200.0, 99.0))
        // count 4 in a single wave gives four arrows.
        assertEquals(4, a.size)
        // Each arrow must be within 1.1 horizontally of the golem, covering radius 1, and between
        // 12 and 14 blocks above it for height 12.
        a.forEach { assertTrue(it.position().subtract(g.position()).let { d -> Math.hypot(d.x, d.z) < 1.1 && d.y in 12.0..14.0 }, "${it.position()}") }
    }
}

/*
 * Fires each ability trigger from the host action that raises it and checks the outcome through an
 * apply_effect with a duration of 999. Helpers reproduce those actions on a real player: a melee
 * kill of a mob set to 1 health, a full bow draw towards mobs spawned along +x, and magic damage
 * large enough to kill, alongside the TestWorld moves for holding, using and ticking. Effects land
 * on the user, or, when target is set to target, on the other entity of the event, such as the
 * attacked, attacking or hit mob. The last tests check parameter filters: dimension, slot, bosses,
 * fall distance and charge-time windows.
 */
package com.jalvezo.tools

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand.MAIN_HAND
import net.minecraft.world.InteractionHand.OFF_HAND
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffects.GLOWING
import net.minecraft.world.effect.MobEffects.HASTE
import net.minecraft.world.effect.MobEffects.SPEED
import net.minecraft.world.effect.MobEffects.STRENGTH
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** B1-B21: each trigger fired from its host action; the observable is an apply_effect. */
class TriggerTest {
    /** apply_effect on [trigger]; [more] adds params, [extra] ability keys (each starting with a comma). */
    private fun eff(trigger: String, effect: String, more: String = "", extra: String = "") =
        ability("apply_effect", trigger, """{"effect":"$effect","duration":999$more}""", extra)

    /**
     * Sends the effect to the other entity of the event instead of the user.
     */
    private val onTarget = ""","target":"target""""

    /**
     * Spawns a zombie at the default spot three blocks along +x, optionally with lowered health.
     */
    private fun TestWorld.zombie(health: Float = 20f) = spawn(EntityType.ZOMBIE).also { it.health = health }

    /** Kills a fresh [type] with a melee hit. */
    private fun TestWorld.meleeKill(p: ServerPlayer, type: EntityType<out LivingEntity>) =
        spawn(type).also { it.health = 1f; p.attack(it) }

    /** Draws the bow in [hand] facing +x (towards spawned mobs) and lets the arrow fly. */
    private fun TestWorld.shoot(p: ServerPlayer, hand: InteractionHand = MAIN_HAND) {
        // Eight arrows let a shot be counted; b14 expects 7 to remain.
        p.inventory.setItem(5, ItemStack(Items.ARROW, 8))
        // yRot -90 faces +x, towards mobs spawned at x 3.
        p.yRot = -90f
        // Drawing for 25 ticks passes the 20 a bow needs for full power, and 5 more ticks let the
        // arrow reach the mob.
        use(p, hand); tick(25); p.releaseUsingItem(); tick(5)
    }

    /**
     * 100 magic damage exceeds the default 20 health, so the player dies.
     */
    private fun TestWorld.die(p: ServerPlayer) = p.hurtServer(level, level.damageSources().magic(), 100f)

    @Test
    fun `b1 right click on use and on a living entity as target`() =
        TestWorld(abilityItem("wand", eff("on_right_click", "speed"), eff("on_right_click", "glowing", onTarget))).use { w ->
            val p = w.join(); w.hold(p, "wand"); val z = w.zombie()
            // A use in the air fires only the self-targeted speed; the target-bound glowing has no
            // entity to land on.
            w.use(p)
            assertTrue(p.hasEffect(SPEED)); assertFalse(z.hasEffect(GLOWING))
            // Right-clicking the zombie supplies the target.
            p.interactOn(z, MAIN_HAND)
            assertTrue(z.hasEffect(GLOWING))
        }

    @Test
    fun `b2 shift right click with fallback to right click`() = TestWorld(
        abilityItem("a", eff("on_right_click", "haste"), eff("on_shift_right_click", "speed")),
        abilityItem("b", eff("on_right_click", "glowing")),
    ).use { w ->
        val p = w.join(); p.isShiftKeyDown = true
        // While sneaking, the on_shift_right_click ability fires instead of the plain right-click
        // one.
        w.hold(p, "a"); w.use(p)
        assertTrue(p.hasEffect(SPEED)); assertFalse(p.hasEffect(HASTE))
        // b has no shift ability, so the sneaking use falls back to on_right_click.
        w.hold(p, "b"); w.use(p)
        assertTrue(p.hasEffect(GLOWING))
    }

    @Test
    fun `b3 attack`() = TestWorld(abilityItem("blade", eff("on_attack", "glowing", onTarget))).use { w ->
        val p = w.join(); w.hold(p, "blade"); val z = w.zombie()
        p.attack(z)
        // The one attack both damages the zombie and fires on_attack on it.
        assertTrue(z.hasEffect(GLOWING)); assertTrue(z.health < 20f)
    }

    @Test
    fun `b4 kill by melee and by arrow mapped to the live hand stack`() = TestWorld(
        abilityItem("blade", eff("on_kill", "speed")),
        abilityItem("bow", eff("on_kill", "haste", extra = ""","cost":{"charges":1}"""), base = "minecraft:bow", extra = ""","charges":{"max":3}"""),
    ).use { w ->
        val p = w.join(); w.hold(p, "blade")
        w.meleeKill(p, EntityType.ZOMBIE)
        assertTrue(p.hasEffect(SPEED))
        // Empties the main hand so that the offhand bow is the one drawn and the one credited with
        // the arrow kill.
        p.setItemInHand(MAIN_HAND, ItemStack.EMPTY)
        val bow = w.hold(p, "bow", OFF_HAND)
        val z = w.zombie(1f)
        w.shoot(p, OFF_HAND)
        assertTrue(z.isDeadOrDying); assertTrue(p.hasEffect(HASTE))
        // The charge came off the live offhand stack: 3 minus 1 leaves 2.
        assertEquals(2, bow.get(DataComponents.CUSTOM_DATA)!!.copyTag().getInt("fiw_charges").orElse(-1))
    }

    @Test
    fun `b5 boss kill with bosses param and the defaults`() = TestWorld(
        abilityItem("blade", eff("on_boss_kill", "speed"), eff("on_boss_kill", "haste", ""","bosses":["minecraft:zombie"]""")),
    ).use { w ->
        val p = w.join(); w.hold(p, "blade")
        w.meleeKill(p, EntityType.WARDEN)
        // The warden matches the default bosses; the haste entry lists only zombie, which replaces
        // the defaults, so haste stays silent.
        assertTrue(p.hasEffect(SPEED)); assertFalse(p.hasEffect(HASTE))
        w.meleeKill(p, EntityType.ZOMBIE)
        // A zombie matches the haste entry's list.
        assertTrue(p.hasEffect(HASTE))
    }

    @Test
    fun `b6 consume`() = TestWorld(abilityItem("snack", eff("on_consume", "speed"), base = "minecraft:apple",
        extra = ""","food":{"nutrition":4,"saturation":0.3,"canAlwaysEat":true}""")).use { w ->
        val p = w.join(); w.hold(p, "snack")
        w.use(p); w.tick(10)
        // Ten ticks into eating, nothing has fired; the trigger waits until the item is consumed.
        assertFalse(p.hasEffect(SPEED))
        w.tick(40)
        // By 50 ticks the single apple is gone and the ability has fired.
        assertTrue(p.hasEffect(SPEED)); assertTrue(p.mainHandItem.isEmpty)
    }

    @Test
    fun `b7 pickup on the live inventory stack`() = TestWorld(abilityItem("gem", eff("on_pickup", "speed", extra = ""","cost":{"charges":1}"""),
        base = "minecraft:diamond", extra = ""","charges":{"max":3}""")).use { w ->
        val p = w.join(); w.tick()
        // The item entity is dropped at the player's own position with no pickup delay, so the
        // next ticks collect it.
        val e = ItemEntity(w.level, 0.5, 64.0, 0.5, w.stack("gem")).also { it.setPickUpDelay(0); w.level.addFreshEntity(it) }
        w.tick(2)
        assertTrue(e.isRemoved); assertTrue(p.hasEffect(SPEED))
        // The charge came off the picked-up stack, which now sits in the empty selected slot.
        assertEquals(2, p.mainHandItem.get(DataComponents.CUSTOM_DATA)!!.copyTag().getInt("fiw_charges").orElse(-1))
    }

    @Test
    fun `b8 drop`() = TestWorld(abilityItem("gem", eff("on_drop", "speed"), base = "minecraft:diamond")).use { w ->
        val p = w.join(); val s = w.hold(p, "gem")
        // Clears the hand so the stack exists only in the drop call.
        p.setItemInHand(MAIN_HAND, ItemStack.EMPTY)
        assertNotNull(p.drop(s, false, false))
        assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `b9 death`() = TestWorld(abilityItem("charm", eff("on_death", "speed"), base = "minecraft:diamond")).use { w ->
        val p = w.join(); p.inventory.setItem(7, w.stack("charm"))
        // The charm sits in slot 7, not in either hand, so on_death fires from an unheld inventory
        // slot.
        w.die(p)
        assertTrue(p.isDeadOrDying); assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `b10 respawn`() = TestWorld(abilityItem("charm", eff("on_respawn", "speed"), base = "minecraft:diamond",
        extra = ""","keepOnDeath":true""")).use { w ->
        val p = w.join(); p.inventory.setItem(7, w.stack("charm"))
        w.die(p)
        // keepOnDeath carries the charm through death, and the new player object returned by
        // respawn receives the effect.
        val np = w.server.playerList.respawn(p, false, Entity.RemovalReason.KILLED)
        assertTrue(np.hasEffect(SPEED))
    }

    @Test
    fun `b11 leave and enter dimension with the dimension param`() = TestWorld(abilityItem("charm",
        eff("on_leave_dimension", "speed", ""","dimension":"minecraft:overworld""""),
        eff("on_enter_dimension", "haste", ""","dimension":"Minecraft:The_Nether""""), base = "minecraft:diamond")).use { w ->
        val p = w.join(); p.inventory.setItem(7, w.stack("charm"))
        // One teleport from the overworld to the nether fires both abilities: leaving matches
        // minecraft:overworld, and entering matches Minecraft:The_Nether despite the different
        // letter case.
        p.teleportTo(w.server.getLevel(Level.NETHER)!!, 0.5, 64.0, 0.5, setOf(), 0f, 0f, true)
        assertTrue(p.hasEffect(SPEED)); assertTrue(p.hasEffect(HASTE))
    }

    @Test
    fun `b12 equip and unequip with the slot param`() = TestWorld(abilityItem("cap",
        eff("on_equip", "speed", ""","slot":"head""""), eff("on_unequip", "haste", ""","slot":"head""""),
        base = "minecraft:leather_helmet")).use { w ->
        val p = w.join(); w.tick()
        // The equip is seen by the following tick.
        p.setItemSlot(EquipmentSlot.HEAD, w.stack("cap")); w.tick()
        assertTrue(p.hasEffect(SPEED)); assertFalse(p.hasEffect(HASTE))
        // Removing the helmet fires on_unequip for the head slot.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); w.tick()
        assertTrue(p.hasEffect(HASTE))
    }

    @Test
    fun `b13 hurt fires both hands with the attacker as target`() = TestWorld(
        abilityItem("a", eff("on_hurt", "speed"), eff("on_hurt", "glowing", onTarget)),
        abilityItem("b", eff("on_hurt", "haste"), base = "minecraft:shield"),
    ).use { w ->
        val p = w.join(); w.hold(p, "a"); w.hold(p, "b", OFF_HAND); val z = w.zombie()
        // A mob attack source makes the zombie the attacker, so items in both hands fire and
        // glowing lands on the zombie.
        p.hurtServer(w.level, w.level.damageSources().mobAttack(z), 2f)
        assertTrue(p.hasEffect(SPEED)); assertTrue(p.hasEffect(HASTE)); assertTrue(z.hasEffect(GLOWING))
    }

    @Test
    fun `b14 shoot a FIW bow`() = TestWorld(abilityItem("bow", eff("on_shoot", "speed"), base = "minecraft:bow")).use { w ->
        val p = w.join(); w.hold(p, "bow")
        w.shoot(p)
        // Speed fired and one of the eight arrows was used.
        assertTrue(p.hasEffect(SPEED)); assertEquals(7, p.inventory.getItem(5).count)
    }

    @Test
    fun `b15 arrow hit`() = TestWorld(abilityItem("bow", eff("on_arrow_hit", "glowing", onTarget), base = "minecraft:bow")).use { w ->
        val p = w.join(); w.hold(p, "bow"); val z = w.zombie()
        w.shoot(p)
        // The arrow both damaged the zombie and carried glowing to it.
        assertTrue(z.health < 20f); assertTrue(z.hasEffect(GLOWING))
    }

    @Test
    fun `b16 shield block fires the blocking stack only`() = TestWorld(
        abilityItem("guard", eff("on_shield_block", "speed"), base = "minecraft:shield"),
        abilityItem("blade", eff("on_shield_block", "haste")),
    ).use { w ->
        val p = w.join(); w.hold(p, "blade"); w.hold(p, "guard", OFF_HAND); p.yRot = -90f; val z = w.zombie()
        // Raises the offhand shield while facing the zombie along +x.
        w.use(p, OFF_HAND)
        assertTrue(p.isBlocking)
        p.hurtServer(w.level, w.level.damageSources().mobAttack(z), 4f)
        // Full health shows the hit was blocked; only the shield's ability fires, not the blade's
        // in the main hand.
        assertEquals(20f, p.health); assertTrue(p.hasEffect(SPEED)); assertFalse(p.hasEffect(HASTE))
    }

    @Test
    fun `b17 crit`() = TestWorld(abilityItem("blade", eff("on_crit", "speed"))).use { w ->
        val p = w.join(); w.hold(p, "blade"); val z = w.zombie()
        p.attack(z)
        // A hit from the ground is not a crit.
        assertFalse(p.hasEffect(SPEED))
        // Clears the hurt immunity from the first hit, and makes the player airborne with some
        // fall distance, as a critical hit requires.
        z.invulnerableTime = 0; p.fallDistance = 2.0; p.setOnGround(false)
        p.attack(z)
        assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `b18 block place`() = TestWorld(abilityItem("brick", eff("on_block_place", "speed"),
        ability("cleave", "on_block_place", """{"radius":1.5}"""), base = "minecraft:stone")).use { w ->
        val p = w.join(); p.setItemInHand(MAIN_HAND, w.stack("brick", 3)); w.level.setBlock(BlockPos(2, 63, 0), Blocks.DIRT.defaultBlockState(), 3)
        // Clicking the top face of the dirt at y 63 places stone at y 64.
        p.gameMode.useItemOn(p, w.level, p.mainHandItem, MAIN_HAND, BlockHitResult(Vec3(2.5, 64.0, 0.5), Direction.UP, BlockPos(2, 63, 0), false))
        assertEquals(Blocks.STONE, w.level.getBlockState(BlockPos(2, 64, 0)).block); assertTrue(p.hasEffect(SPEED))
        // a replaceable clicked cell takes the block itself, and the ability acts around that cell
        w.level.setBlock(BlockPos(5, 64, 0), Blocks.WATER.defaultBlockState(), 3); val z = w.spawn(EntityType.ZOMBIE, 6)
        p.gameMode.useItemOn(p, w.level, p.mainHandItem, MAIN_HAND, BlockHitResult(Vec3(5.5, 64.5, 0.5), Direction.UP, BlockPos(5, 64, 0), false))
        // Water at (5, 64, 0) is replaceable, so the stone fills that cell itself, and the cleave
        // of radius 1.5 around it reaches the zombie at x 6.
        assertEquals(Blocks.STONE, w.level.getBlockState(BlockPos(5, 64, 0)).block); assertTrue(z.health < 20f)
    }

    @Test
    fun `b19 fall with minDistance`() = TestWorld(abilityItem("blade", eff("on_fall", "speed", ""","minDistance":5"""))).use { w ->
        val p = w.join(); w.hold(p, "blade"); w.tick()
        // The player starts ten blocks above the spawn height, more than minDistance 5; forty
        // ticks cover the fall and the landing.
        p.teleportTo(0.5, 74.0, 0.5); w.tick(40)
        assertTrue(p.health < 20f); assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `b20 charge release with minChargeTicks and maxChargeTicks`() = TestWorld(abilityItem("rod",
        eff("on_charge_release", "speed", ""","minChargeTicks":10,"maxChargeTicks":30"""), base = "minecraft:stick",
        extra = ""","chargeable":{}""")).use { w ->
        val p = w.join(); w.hold(p, "rod")
        // The stick is held for 20 ticks, inside the window of 10 to 30.
        w.use(p); w.tick(20)
        // chargeable keeps the stick in use while it is held.
        assertTrue(p.isUsingItem)
        p.releaseUsingItem()
        assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `b21 block break`() = TestWorld(abilityItem("pick", eff("on_block_break", "speed"), base = "minecraft:diamond_pickaxe")).use { w ->
        val p = w.join(); w.hold(p, "pick"); val pos = BlockPos(2, 64, 0)
        w.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3)
        // Breaks the stone through the player's own block-breaking action.
        p.gameMode.destroyBlock(pos)
        assertTrue(w.level.getBlockState(pos).isAir); assertTrue(p.hasEffect(SPEED))
    }

    @Test
    fun `dimension and slot filters skip other dimensions and slots`() = TestWorld(abilityItem("cap",
        eff("on_leave_dimension", "speed", ""","dimension":"minecraft:the_end""""),
        eff("on_enter_dimension", "haste", ""","dimension":"minecraft:overworld""""),
        eff("on_equip", "glowing", ""","slot":"chest""""), eff("on_unequip", "strength", ""","slot":"chest""""),
        base = "minecraft:leather_helmet")).use { w ->
        val p = w.join(); w.tick()
        // The helmet goes on and off the head slot while the filters ask for chest, and the trip
        // leaves the overworld rather than the_end and enters the nether rather than the
        // overworld.
        p.setItemSlot(EquipmentSlot.HEAD, w.stack("cap")); w.tick()
        p.teleportTo(w.server.getLevel(Level.NETHER)!!, 0.5, 64.0, 0.5, setOf(), 0f, 0f, true)
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); w.tick()
        // No ability fired, because none of the filters matched.
        assertTrue(p.activeEffects.isEmpty())
    }

    @Test
    fun `falls under minDistance and charges outside the window do not fire`() = TestWorld(
        abilityItem("blade", eff("on_fall", "speed", ""","minDistance":15""")),
        abilityItem("rod", eff("on_charge_release", "haste", ""","minChargeTicks":10,"maxChargeTicks":30"""),
            base = "minecraft:stick", extra = ""","chargeable":{}"""),
    ).use { w ->
        val p = w.join(); w.hold(p, "blade"); w.tick()
        // The same ten-block fall that fires b19 is under minDistance 15, so health drops but
        // nothing fires.
        p.teleportTo(0.5, 74.0, 0.5); w.tick(40)
        assertTrue(p.health < 20f); assertFalse(p.hasEffect(SPEED))
        w.hold(p, "rod")
        // 5 ticks is under minChargeTicks 10, and 40 is over maxChargeTicks 30.
        for (held in listOf(5, 40)) { w.use(p); w.tick(held); p.releaseUsingItem() }
        assertFalse(p.hasEffect(HASTE))
    }

    @Test
    fun `bosses param replaces the defaults and an empty list matches none`() = TestWorld(abilityItem("blade",
        eff("on_boss_kill", "speed"), eff("on_boss_kill", "haste", ""","bosses":[]"""),
        eff("on_boss_kill", "strength", ""","bosses":["minecraft:wither"]"""))).use { w ->
        val p = w.join(); w.hold(p, "blade")
        // A zombie is neither a default boss nor in the wither list, so nothing fires.
        w.meleeKill(p, EntityType.ZOMBIE)
        assertTrue(p.activeEffects.isEmpty())
        // The warden matches only the defaults: the empty list matches no boss, and the wither
        // list leaves it out.
        w.meleeKill(p, EntityType.WARDEN)
        assertTrue(p.hasEffect(SPEED)); assertFalse(p.hasEffect(HASTE)); assertFalse(p.hasEffect(STRENGTH))
    }
}

/*
 * Exercises the config loader and the item builder inside a TestWorld. Each test starts a world
 * from JSON item definitions, then checks what ItemRegistry reports or what stacks built from
 * those ids carry in their components and custom data tag. server.reloadResources re-reads the
 * config directory and rebuilds stacks that players already hold. loadAll returns the per-file
 * failures, keyed by bare file name. The private extensions all use !!, so a stack that lacks the
 * component they read fails the test with an exception instead of an assertion.
 */
package com.jalvezo.tools

import com.jalvezo.tools.config.ItemRegistry
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.ChatFormatting
import net.minecraft.core.Holder
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.TextColor
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EquipmentSlotGroup
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.ItemUseAnimation
import net.minecraft.world.item.Items
import net.minecraft.world.item.Rarity
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.component.DyedItemColor
import net.minecraft.world.item.component.ItemAttributeModifiers
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.item.equipment.trim.ArmorTrim
import net.minecraft.world.item.equipment.trim.TrimMaterial
import net.minecraft.world.item.equipment.trim.TrimPattern
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ConfigTest {
    /**
     * Resolves an enchantment key to a registry holder, since ItemStack.enchant and getLevel take
     * a Holder; both lookups throw if the registry or entry is absent.
     */
    private fun TestWorld.ench(key: ResourceKey<Enchantment>) =
        server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key)

    /**
     * copyTag hands back a copy, so changes to the returned tag reach the stack only when it is
     * set back with CustomData.of, as a3 does.
     */
    private fun ItemStack.data(): CompoundTag = get(DataComponents.CUSTOM_DATA)!!.copyTag()
    /**
     * Modifier ids as strings in component order, used to check the
     * "fiw_tools:<item>.<type>.<index>" naming.
     */
    private fun ItemStack.modIds() = get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers().map { it.modifier().id().toString() }
    /**
     * Lore lines as plain strings, with colour and style codes dropped.
     */
    private fun ItemStack.loreText() = get(DataComponents.LORE)!!.lines().map { it.string }

    @Test
    fun `a1 loads config and reports broken files`() = TestWorld(item("one")).use { w ->
        Files.createDirectories(w.configDir.resolve("sub/deeper"))
        // A file two directories down must still be picked up by the recursive scan.
        w.writeItem("sub/deeper/two.json", item("two"))
        // Truncated JSON, which must be reported rather than abort the load.
        w.writeItem("sub/broken.json", """{"id":"bad","base":""")
        // Reuses the id "one" with a different base, so one of the two files holding "one" has to
        // be refused.
        w.writeItem("dupe.json", item("one", "minecraft:stick"))
        // Writing files alone changes nothing; the registry keeps its startup contents until a
        // reload.
        assertEquals(setOf("one"), ItemRegistry.ids())
        // After the reload, "two" from the nested folder is present, and neither the broken file
        // nor the duplicate adds an id.
        w.server.reloadResources(listOf()).join()
        assertEquals(setOf("one", "two"), ItemRegistry.ids())
        // Failures are keyed by bare file name, so "sub/broken.json" appears as "broken.json".
        val failed = ItemRegistry.loadAll().failed.toMap()
        assertEquals(2, failed.size, failed.toString())
        assertTrue(failed["broken.json"]!!.startsWith("invalid JSON"))
        // Either file holding "one" may be the refused one, depending on which loads first, so
        // both keys are accepted.
        assertEquals("duplicate id 'one'", failed["dupe.json"] ?: failed["item0.json"])
    }

    @Test
    fun `config faults are refused with readable messages`() = TestWorld(
        """{"base":"minecraft:stick"}""", """{"id":"nobase"}""",
        item("streak", extra = ""","killstreak":{"killsPerTier":0}"""), """{"id":"x","base":"minecraft:stick",}}""",
        """["not an object"]""", item("cd", extra = ""","customData":5"""), item("ok"),
    ).use { w ->
        val failed = ItemRegistry.loadAll().failed.toMap()
        // The vararg definitions are written as item0.json, item1.json and so on in argument
        // order, which is how each expected message maps to its file.
        assertEquals("missing required field 'id'", failed["item0.json"])
        assertEquals("missing required field 'base'", failed["item1.json"])
        // killsPerTier 0 is refused, because at least one kill is needed per tier.
        assertEquals("killstreak.killsPerTier must be at least 1", failed["item2.json"])
        // The trailing comma and extra brace make item3 unparsable, and the parser's message must
        // be folded onto a single line.
        assertTrue(failed["item3.json"]!!.startsWith("invalid JSON: ") && '\n' !in failed["item3.json"]!!, failed["item3.json"])
        assertEquals("the file must hold one JSON object", failed["item4.json"])
        assertEquals("customData must be a JSON object", failed["item5.json"])
        // Only the one valid definition survives; every faulty file is left out without blocking
        // the rest.
        assertEquals(setOf("ok"), ItemRegistry.ids())
    }

    @Test
    fun `a2 builds every component of a definition`() = TestWorld(
        item("rich", extra = ""","displayName":"&cBlaze &lEdge","lore":["&7Hot","plain"],"rarity":"epic","stackSize":4,
        "maxDamage":500,"damage":3,"unbreakable":true,"enchantmentGlint":false,"potionColor":"#FF8800","dyedColor":"255",
        "itemModel":"fiw:blaze","enchantments":{"sharpness":3},"cursed":true,"keepOnDeath":true,
        "attributes":[{"type":"generic.attack_damage","amount":7,"slot":"mainhand"},{"type":"movement_speed","amount":0.1,"operation":"multiply_base"}],
        "food":{"nutrition":4,"saturation":0.5,"canAlwaysEat":true},"chargeable":{"animation":"spear","maxSeconds":2},
        "tool":{"rules":[{"blocks":"#minecraft:mineable/pickaxe","speed":8,"correctForDrops":true},{"blocks":"minecraft:dirt"}],"defaultMiningSpeed":2},
        "hideFlags":["attributes","enchantments"],"customData":{"mana":5,"fiw_tools_id":"hack"},"charges":{"max":3,"start":1},"infinite":{}"""),
    ).use { w ->
        val s = w.stack("rich", 64)
        // "&cBlaze &lEdge" becomes two siblings: "&c" turns on red, and "&l" adds bold while the
        // red carries over, so the second sibling is red and bold.
        val name = s.get(DataComponents.CUSTOM_NAME)!!
        assertEquals("Blaze Edge", name.string)
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), name.siblings[0].style.color)
        assertTrue(name.siblings[1].style.isBold && name.siblings[1].style.color == TextColor.fromLegacyFormat(ChatFormatting.RED))
        assertEquals(listOf("Hot", "plain"), s.loreText())
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GRAY), s.get(DataComponents.LORE)!!.lines()[0].siblings[0].style.color)
        assertEquals(Rarity.EPIC, s.get(DataComponents.RARITY))
        // The stack is requested with 64 items but is capped at the stackSize of 4.
        assertEquals(4, s.count)
        assertEquals(4, s.maxStackSize)
        assertEquals(500, s.maxDamage); assertEquals(3, s.damageValue)
        assertTrue(s.has(DataComponents.UNBREAKABLE))
        assertEquals(false, s.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))
        // potionColor "#FF8800" is read as hex, while dyedColor "255" at the next assertion is
        // read as a decimal number.
        assertEquals(0xFF8800, s.get(DataComponents.POTION_CONTENTS)!!.customColor().get())
        assertEquals(255, s.get(DataComponents.DYED_COLOR)!!.rgb())
        assertEquals(Identifier.parse("fiw:blaze"), s.get(DataComponents.ITEM_MODEL))
        assertEquals(3, s.enchantments.getLevel(w.ench(Enchantments.SHARPNESS)))
        val mods = s.get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers()
        // Modifier ids keep the attribute type exactly as written plus its list index.
        // "generic.attack_damage" stays in the id even though it resolves to ATTACK_DAMAGE.
        assertEquals(listOf("fiw_tools:rich.generic.attack_damage.0", "fiw_tools:rich.movement_speed.1"), s.modIds())
        assertEquals(Attributes.ATTACK_DAMAGE, mods[0].attribute()); assertEquals(7.0, mods[0].modifier().amount())
        assertEquals(EquipmentSlotGroup.MAINHAND, mods[0].slot())
        // "multiply_base" maps to ADD_MULTIPLIED_BASE.
        assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_BASE, mods[1].modifier().operation())
        val food = s.get(DataComponents.FOOD)!!
        // The saturation of 0.5 acts as a modifier: 4 nutrition × 0.5 × 2 gives 4.
        assertEquals(4, food.nutrition()); assertEquals(4f, food.saturation()); assertTrue(food.canAlwaysEat())
        val use = s.get(DataComponents.CONSUMABLE)!!
        // The chargeable block becomes a consumable with the spear animation, 2 seconds to use and
        // no particles.
        assertEquals(ItemUseAnimation.SPEAR, use.animation()); assertEquals(2f, use.consumeSeconds()); assertFalse(use.hasConsumeParticles())
        val tool = s.get(DataComponents.TOOL)!!
        assertEquals(2, tool.rules().size); assertEquals(2f, tool.defaultMiningSpeed())
        // Stone falls under the #minecraft:mineable/pickaxe rule, so it mines at 8 rather than the
        // default 2.
        assertEquals(8f, tool.getMiningSpeed(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()))
        val tip = s.get(DataComponents.TOOLTIP_DISPLAY)!!
        // hideFlags hides only the named components; lore still shows.
        assertFalse(tip.shows(DataComponents.ATTRIBUTE_MODIFIERS) || tip.shows(DataComponents.ENCHANTMENTS))
        assertTrue(tip.shows(DataComponents.LORE))
        // A cursed item loses the enchantable component, so it cannot be enchanted further.
        assertFalse(s.has(DataComponents.ENCHANTABLE), "cursed items lose the enchantable component")
        val tag = s.data()
        // The definition's own id wins over the "fiw_tools_id" planted in customData, while the
        // other customData keys such as mana are kept.
        assertEquals("rich", tag.getString("fiw_tools_id").get())
        assertEquals(5, tag.getInt("mana").get())
        // A 16-character revision string is stamped on every built stack.
        assertEquals(16, tag.getString("fiw_tools_rev").get().length)
        assertEquals(1, tag.getInt("fiw_charges").get())
        assertTrue(tag.getBoolean("fiw_cursed").get())
        assertFalse(tag.contains("fiw_keep_on_death"), "cursed items never keep on death")
        // Short enchantment names are stored fully qualified, as a JSON object, under
        // fiw_config_enchants.
        assertEquals("{\"minecraft:sharpness\":3}", tag.getString("fiw_config_enchants").get())
        // infinite:{} sets a use remainder: a single copy of the item that carries the same id but
        // no remainder of its own.
        val rem = s.get(DataComponents.USE_REMAINDER)!!.convertInto()
        assertEquals(1, rem.count); assertEquals("rich", rem.data().getString("fiw_tools_id").get())
        assertFalse(rem.has(DataComponents.USE_REMAINDER))
    }

    @Test
    fun `a3 refresh keeps player state on join and after reload`() = TestWorld(
        item("relic", extra = ""","lore":["old"],"enchantments":{"sharpness":1},"attributes":[{"type":"attack_damage","amount":5}],
        "charges":{"max":5},"killstreak":{},"stances":["a","b"],"soulCapacity":10,"rechargeOnKill":{"addMaxDamage":100},"binding":{}"""),
    ).use { w ->
        val p = w.join()
        val s = w.stack("relic")
        s.enchant(w.ench(Enchantments.UNBREAKING), 2)
        s.set(DataComponents.CUSTOM_NAME, Component.literal("Mine"))
        val tag = s.data()
        tag.putInt("fiw_charges", 2); tag.putInt("fiw_streak", 4); tag.putString("fiw_stance", "b"); tag.putInt("fiw_souls", 7)
        tag.putString("fiw_bound_owner", p.uuid.toString()); tag.putString("fiw_bound_name", "Alex")
        tag.putString("fiw_imbue_log", """[{"attributes":[{"type":"armor","amount":2}],"lore":["&bImbued"]}]"""); tag.putInt("fiw_imbue_count", 1)
        tag.putInt("fiw_recharge_bonus_max_damage", 100); tag.putBoolean("fiw_recharge_unbreakable", true)
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
        val foreign = ItemAttributeModifiers.Entry(Attributes.MAX_HEALTH,
            AttributeModifier(Identifier.parse("othermod:boost"), 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.ANY)
        // The foreign modifier is appended after the config ones, in the namespace of another mod.
        s.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers(s.get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers() + foreign))
        val trim = ArmorTrim(Holder.direct(TrimMaterial(Component.literal("gold"))), Holder.direct(TrimPattern(Identifier.parse("coast"), Component.literal("c"), false)))
        s.set(DataComponents.TRIM, trim); s.set(DataComponents.DYED_COLOR, DyedItemColor(0x00FF00))
        p.inventory.setItem(5, s)

        // The new definition changes the lore, the sharpness level and the attack damage amount,
        // and keeps every other field the same.
        w.writeItem("item0.json", item("relic", extra = ""","lore":["new"],"enchantments":{"sharpness":2},"attributes":[{"type":"attack_damage","amount":6}],
            "charges":{"max":5},"killstreak":{},"stances":["a","b"],"soulCapacity":10,"rechargeOnKill":{"addMaxDamage":100},"binding":{}"""))
        w.server.reloadResources(listOf()).join()
        val r = p.inventory.getItem(5)
        // The refresh replaces the inventory stack with a new object rather than editing it in
        // place.
        assertNotSame(s, r)
        // Config lore comes first, then each imbue's lore, with the "&b" code stripped from the
        // text.
        assertEquals(listOf("new", "Imbued"), r.loreText())
        // Sharpness follows the new config level of 2, while the player-added unbreaking 2
        // survives.
        assertEquals(2, r.enchantments.getLevel(w.ench(Enchantments.SHARPNESS)))
        assertEquals(2, r.enchantments.getLevel(w.ench(Enchantments.UNBREAKING)))
        assertEquals("Mine", r.hoverName.string)
        val t = r.data()
        // Charges 2, streak 4, souls 7 and imbue count 1 all come through the rebuild unchanged.
        assertEquals(listOf(2, 4, 7, 1), listOf("fiw_charges", "fiw_streak", "fiw_souls", "fiw_imbue_count").map { t.getInt(it).get() })
        assertEquals("b", t.getString("fiw_stance").get())
        assertEquals(p.uuid.toString(), t.getString("fiw_bound_owner").get())
        // The recharge bonus of 100 stays on top of the diamond sword's own durability, which is
        // the base this definition uses.
        assertEquals(Items.DIAMOND_SWORD.defaultInstance.maxDamage + 100, r.maxDamage)
        assertTrue(r.has(DataComponents.UNBREAKABLE))
        // The refreshed stack holds the config modifier, the imbue modifier and the foreign one;
        // the next assertion shows the config amount is now 6 rather than 5.
        assertEquals(setOf("fiw_tools:relic.attack_damage.0", "fiw_tools:relic.imbue0.armor.0", "othermod:boost"), r.modIds().toSet())
        assertEquals(6.0, r.get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers().first { it.attribute() == Attributes.ATTACK_DAMAGE }.modifier().amount())
        assertEquals(trim, r.get(DataComponents.TRIM))
        assertEquals(0x00FF00, r.get(DataComponents.DYED_COLOR)!!.rgb())

        // Bo joins holding a bare diamond sword that carries only the id tag. placeNewPlayer runs
        // the join refresh, which must expand it into the full definition.
        val bo = ServerPlayer(w.server, w.level, "Bo")
        bo.inventory.setItem(0, ItemStack(Items.DIAMOND_SWORD).also {
            it.set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().also { t -> t.putString("fiw_tools_id", "relic") }))
        })
        w.server.playerList.placeNewPlayer(bo)
        val full = bo.inventory.getItem(0)
        assertEquals(listOf("new"), full.loreText())
        // With max 5 and no start value given, charges begin at 5.
        assertEquals(5, full.data().getInt("fiw_charges").get())
        // No imbue ran on this stack, so only the config modifier is present.
        assertEquals(listOf("fiw_tools:relic.attack_damage.0"), full.modIds())
    }

    @Test
    fun `a4 keep on death items survive death and respawn but cursed ones do not, nor a cancelled death`() = TestWorld(
        abilityItem("keeper", ability("apply_effect", "on_death", """{"effect":"speed"}"""), extra = ""","keepOnDeath":true"""),
        item("doomed", extra = ""","keepOnDeath":true,"cursed":true"""),
    ).use { w ->
        // A totem: a later ALLOW_DEATH listener cancels the death, so nothing leaves the inventory and ON_DEATH does not fire.
        ServerLivingEntityEvents.ALLOW_DEATH.register { e, _, _ -> if (e.name.string != "Saved") true else { e.health = 1f; false } }
        // For "Saved", the listener cancels the death at 1 health. The health check below and the
        // missing speed effect show that the on_death ability never fired.
        val saved = w.join("Saved")
        saved.inventory.setItem(3, w.stack("keeper"))
        saved.inventory.setItem(4, w.stack("doomed"))
        saved.hurtServer(w.level, w.level.damageSources().magic(), 1000f)
        assertEquals(1f, saved.health); assertFalse(saved.hasEffect(MobEffects.SPEED))
        // Both items, including the cursed one, stay in slots 3 and 4 because no death took place.
        assertEquals(listOf("keeper", "doomed"), listOf(3, 4).map { saved.inventory.getItem(it).data().getString("fiw_tools_id").get() })
        val p = w.join()
        p.inventory.setItem(3, w.stack("keeper"))
        p.inventory.setItem(4, w.stack("doomed"))
        // The 1000 magic damage kills the player, as nothing cancels this death.
        p.hurtServer(w.level, w.level.damageSources().magic(), 1000f)
        assertTrue(p.isDeadOrDying)
        // Respawn is called with false, as after a real death, so the new player's inventory holds
        // only what the mod carries over.
        val fresh = w.server.playerList.respawn(p, false, Entity.RemovalReason.KILLED)
        val ids = (0 until fresh.inventory.containerSize).mapNotNull { fresh.inventory.getItem(it).get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString("fiw_tools_id")?.orElse(null) }
        assertEquals(listOf("keeper"), ids)
        assertEquals("keeper", fresh.inventory.getItem(3).data().getString("fiw_tools_id").get())
    }
}

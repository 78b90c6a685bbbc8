/*
 * Checks how FIW items behave in the vanilla workstation menus: anvil, enchanting table,
 * grindstone and smithing table. Each test opens a menu on a joined player's inventory, places
 * stacks into its input slots, and reads the result slot or offer arrays the menu computes in
 * response. Definitions come from item() JSON, with the enchanting block switching each station
 * off or on; the shared edge definition has a fixed attack damage and a name locked against
 * renaming. ench, fiwId, tamper and mods turn registry lookups and stack components into values
 * the assertions can compare.
 */
package com.jalvezo.tools

import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.entity.EquipmentSlotGroup
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.inventory.AnvilMenu
import net.minecraft.world.inventory.EnchantmentMenu
import net.minecraft.world.inventory.GrindstoneMenu
import net.minecraft.world.inventory.SmithingMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.ItemAttributeModifiers
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.item.enchantment.ItemEnchantments
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class StationTest {
    /**
     * Looks up an enchantment key in the running server's registry and returns its holder,
     * throwing if the key is not registered.
     */
    private fun TestWorld.ench(key: ResourceKey<Enchantment>) =
        server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key)

    /**
     * Returns the FIW id from the stack's custom data, or null when there is none, as on a plain
     * vanilla item.
     */
    private fun ItemStack.fiwId() = get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString("fiw_tools_id")?.orElse(null)

    /** Replaces the stack's modifiers with a stale copy of its own (amount 1) plus another mod's. */
    private fun ItemStack.tamper() = apply {
        // Each of the stack's own modifiers keeps its id, operation and slot, but its amount is
        // reset to 1; a result showing the definition's amount therefore proves the station
        // rebuilt it.
        val own = get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers().map {
            ItemAttributeModifiers.Entry(it.attribute(), AttributeModifier(it.modifier().id(), 1.0, it.modifier().operation()), it.slot())
        }
        // A modifier from another namespace, which a station must pass through unchanged.
        val foreign = ItemAttributeModifiers.Entry(Attributes.ARMOR,
            AttributeModifier(Identifier.parse("othermod:plate"), 2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.ANY)
        set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers(own + foreign))
    }

    /**
     * Maps each modifier id to its amount; if an id appeared twice, only the last entry would be
     * kept.
     */
    private fun ItemStack.mods() = get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers().associate { it.modifier().id().toString() to it.modifier().amount() }

    /**
     * The hover name is expected to read Edge, so the &6 prefix does not show in the text; attack
     * damage is 9, and renaming is disallowed.
     */
    private val edge = item("edge", extra = ""","displayName":"&6Edge","attributes":[{"type":"attack_damage","amount":9}],"enchanting":{"allowRename":false}""")

    @Test
    fun `e1 anvil refuses disallowed items, keeps attributes and restores a locked name`() = TestWorld(
        item("sealed", extra = ""","enchanting":{"anvil":false}"""), item("hexed", extra = ""","cursed":true"""), edge,
    ).use { w ->
        val p = w.join()
        val anvil = AnvilMenu(1, p.inventory)
        // A vanilla sword renames freely, which confirms the anvil works before FIW items are
        // tried.
        anvil.getSlot(0).set(ItemStack(Items.DIAMOND_SWORD))
        anvil.setItemName("Mine")
        assertEquals("Mine", anvil.getSlot(2).item.hoverName.string)
        // sealed has anvil set to false, so there is no output and the cost is zero.
        anvil.getSlot(0).set(w.stack("sealed"))
        assertTrue(anvil.getSlot(2).item.isEmpty); assertEquals(0, anvil.cost)
        // Clears the typed name so the next check is a plain repair, with a cursed item as the
        // second input.
        anvil.setItemName(null)
        anvil.getSlot(0).set(ItemStack(Items.DIAMOND_SWORD).also { it.damageValue = 900 })
        anvil.getSlot(1).set(w.stack("hexed"))
        assertTrue(anvil.getSlot(2).item.isEmpty)

        // Repairs the damaged, tampered edge: durability improves, the locked name replaces the
        // typed one, attack damage returns to 9, and the othermod modifier survives.
        anvil.getSlot(0).set(w.stack("edge").also { it.damageValue = 900 }.tamper())
        anvil.getSlot(1).set(ItemStack(Items.DIAMOND_SWORD))
        anvil.setItemName("Renamed")
        val out = anvil.getSlot(2).item
        assertTrue(out.damageValue < 900)
        assertEquals("Edge", out.hoverName.string)
        // The own modifier id combines the namespace, item id, attribute and an index.
        assertEquals(mapOf("fiw_tools:edge.attack_damage.0" to 9.0, "othermod:plate" to 2.0), out.mods())

        // With no second input, the only change left would be the rename.
        anvil.getSlot(1).set(ItemStack.EMPTY)
        anvil.getSlot(0).set(w.stack("edge"))
        anvil.setItemName("Renamed")
        assertTrue(anvil.getSlot(2).item.isEmpty, "a rename-only result of a locked name is refused")
    }

    @Test
    fun `anvil refuses new enchantments on an item locked against enchanting but still repairs it`() = TestWorld(
        item("plain", extra = ""","enchanting":{"allowEnchant":false}"""),
    ).use { w ->
        val p = w.join()
        val anvil = AnvilMenu(1, p.inventory)
        // An enchanted book storing Sharpness II, built through a mutable copy of the empty
        // enchantment set.
        val book = ItemStack(Items.ENCHANTED_BOOK).also {
            it.set(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.Mutable(ItemEnchantments.EMPTY).apply { set(w.ench(Enchantments.SHARPNESS), 2) }.toImmutable())
        }
        anvil.getSlot(0).set(ItemStack(Items.DIAMOND_SWORD))
        anvil.getSlot(1).set(book)
        // On a vanilla sword the book applies normally.
        assertEquals(2, anvil.getSlot(2).item.enchantments.getLevel(w.ench(Enchantments.SHARPNESS)))
        anvil.getSlot(0).set(w.stack("plain"))
        // allowEnchant false blocks the book.
        assertTrue(anvil.getSlot(2).item.isEmpty)
        anvil.getSlot(0).set(w.stack("plain").also { it.damageValue = 900 })
        anvil.getSlot(1).set(ItemStack(Items.DIAMOND_SWORD))
        // A repair with another sword is still allowed.
        assertTrue(anvil.getSlot(2).item.damageValue < 900)
    }

    @Test
    fun `e2 enchanting table shows blank offers and refuses the click`() = TestWorld(item("tome"), item("open")).use { w ->
        val p = w.join()
        p.experienceLevel = 30
        // This stack is built before the rewrite sets table to false, so its refusal must come
        // from the current definition rather than from components stamped on it when it was built.
        val stale = w.stack("tome")
        w.writeItem("item0.json", item("tome", extra = ""","enchanting":{"table":false}"""))
        // The reload picks up the rewritten item0.json, the file the first constructor argument
        // was written to; join waits until the reload finishes.
        w.server.reloadResources(listOf()).join()
        val table = EnchantmentMenu(1, p.inventory)
        table.getSlot(1).set(ItemStack(Items.LAPIS_LAZULI, 10))
        table.getSlot(0).set(w.stack("open"))
        // open has no enchanting block, so all three offers have a cost.
        assertTrue(table.costs.all { it > 0 })
        table.getSlot(0).set(stale)
        // For the tome, all three offer rows show cost 0 and clue -1.
        assertEquals(listOf(0, 0, 0), table.costs.toList())
        assertEquals(listOf(-1, -1, -1, -1, -1, -1), table.enchantClue.toList() + table.levelClue.toList())
        // A click on an offer still showing from before is refused too.
        table.costs[0] = 1; table.enchantClue[0] = 0; table.levelClue[0] = 1
        assertFalse(table.clickMenuButton(p, 0))
        assertTrue(stale.enchantments.isEmpty)
        assertEquals(30, p.experienceLevel)
        // A tome built under the new definition carries no enchantable component.
        assertFalse(w.stack("tome").has(DataComponents.ENCHANTABLE))
    }

    @Test
    fun `e3 grindstone refuses fiw items`() = TestWorld(item("relic", extra = ""","enchantments":{"sharpness":3}"""),
        item("worn", extra = ""","enchantments":{"sharpness":3},"enchanting":{"grindstone":true}""")).use { w ->
        val p = w.join()
        val grind = GrindstoneMenu(1, p.inventory)
        // A vanilla enchanted sword comes out unenchanted but not empty.
        grind.getSlot(0).set(ItemStack(Items.DIAMOND_SWORD).also { it.enchant(w.ench(Enchantments.SHARPNESS), 3) })
        assertTrue(grind.getSlot(2).item.enchantments.isEmpty && !grind.getSlot(2).item.isEmpty)
        // relic sets nothing for the grindstone and is refused.
        grind.getSlot(0).set(w.stack("relic"))
        assertTrue(grind.getSlot(2).item.isEmpty)
        // worn opts in with grindstone set to true, and its output keeps the FIW id.
        grind.getSlot(0).set(w.stack("worn"))
        assertEquals("worn", grind.getSlot(2).item.fiwId())
        grind.getSlot(1).set(w.stack("worn"))
        assertTrue(grind.getSlot(2).item.isEmpty, "two filled slots with a FIW item are refused")
    }

    @Test
    fun `e4 smithing refuses disallowed inputs and keeps attributes`() = TestWorld(
        item("barred", extra = ""","enchanting":{"smithing":false}"""), edge,
    ).use { w ->
        val p = w.join()
        val smith = SmithingMenu(1, p.inventory)
        // With the template and ingot in place, each base placed in slot 1 decides the output on
        // its own.
        smith.getSlot(0).set(ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE))
        smith.getSlot(2).set(ItemStack(Items.NETHERITE_INGOT))
        smith.getSlot(1).set(w.stack("barred"))
        assertTrue(smith.getSlot(3).item.isEmpty)
        // The tampered edge becomes a netherite sword that keeps its FIW id, the definition's
        // attack damage of 9, and the foreign armor modifier.
        smith.getSlot(1).set(w.stack("edge").tamper())
        val out = smith.getSlot(3).item
        assertTrue(out.`is`(Items.NETHERITE_SWORD))
        assertEquals("edge", out.fiwId())
        assertEquals(mapOf("fiw_tools:edge.attack_damage.0" to 9.0, "othermod:plate" to 2.0), out.mods())
    }
}

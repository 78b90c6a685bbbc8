/*
 * Tests the crafting recipes produced from item definitions. Each TestWorld publishes these under
 * the fiw_tools namespace through one serializer. The tests cover shaped and shapeless matching,
 * unlocking on join and reload, consuming ingredients when the result is taken, moving
 * enchantments from ingredients to the result, and imbue recipes that add to an existing fiw item.
 * grid fills a fresh CraftingMenu, and the tests read the result straight from slot 0.
 */
package com.jalvezo.tools

import com.jalvezo.tools.recipe.FiwCraftingRecipe
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.inventory.CraftingMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.item.enchantment.ItemEnchantments
import net.minecraft.world.level.ItemLike
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RecipeTest {
    private val core = item("core", "minecraft:amethyst_shard")
    /**
     * blade has three recipes: a 2×2 shape where "fiw:core" means the fiw item with id core, a
     * shapeless one, and an imbue taking a blade plus a nether star.
     */
    private val blade = item("blade", extra = ""","recipes":[
        {"pattern":["CI","S "],"key":{"C":"fiw:core","I":"minecraft:iron_ingot","S":"#minecraft:swords"}},
        {"ingredients":["minecraft:milk_bucket","#minecraft:swords","minecraft:diamond"]},
        {"ingredients":["fiw:blade","minecraft:nether_star"],"imbue":{"abilities":[${ability("apply_effect", "on_right_click", """{"effect":"speed","duration":100}""")}],
          "attributes":[{"type":"armor","amount":3}],"lore":["&dStarlit"]}}]""")

    private fun TestWorld.ench(key: ResourceKey<Enchantment>) =
        server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key)

    /**
     * Null when the stack has no custom data or no id.
     */
    private fun ItemStack.fiwId() = get(DataComponents.CUSTOM_DATA)?.copyTag()?.getString("fiw_tools_id")?.orElse(null)

    /** A crafting table whose grid cells (row-major, null = empty) hold [cells]. */
    private fun grid(p: ServerPlayer, vararg cells: ItemStack?) =
        CraftingMenu(1, p.inventory).also { m -> cells.forEachIndexed { i, s -> if (s != null) m.getSlot(i + 1).set(s) } }

    private fun s(item: ItemLike, n: Int = 1) = ItemStack(item, n)

    @Test
    fun `f1 recipe serializer is registered`() = TestWorld(core, blade).use { w ->
        assertSame(FiwCraftingRecipe.SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER.get(Identifier.parse("fiw_tools:custom_recipe")).get().value())
        // The recipes that the server actually holds in the fiw_tools namespace use that same
        // serializer.
        assertSame(FiwCraftingRecipe.SERIALIZER, w.server.recipeManager.recipes.first { it.id().identifier().namespace == "fiw_tools" }.value().serializer)
    }

    @Test
    fun `f2 recipes are published and unlocked on join and reload`() = TestWorld(core, blade).use { w ->
        fun ours() = w.server.recipeManager.recipes.map { it.id().identifier().toString() }.filter { it.startsWith("fiw_tools:") }.toSet()
        // The first recipe takes the item id, and later ones get the suffixes _2 and _3; core has
        // no recipes yet.
        assertEquals(setOf("fiw_tools:blade", "fiw_tools:blade_2", "fiw_tools:blade_3"), ours())
        val p = w.join()
        assertEquals(ours(), p.knownRecipes.map { it.identifier().toString() }.toSet())
        w.writeItem("item0.json", item("core", "minecraft:amethyst_shard", ""","recipes":[{"ingredients":["minecraft:emerald"],"count":3}]"""))
        w.server.reloadResources(listOf()).join()
        // The rewritten core adds one recipe, giving four after the reload.
        assertEquals(4, ours().size)
        // A player who joined earlier is granted the new recipe on reload as well.
        assertEquals(ours(), p.knownRecipes.map { it.identifier().toString() }.toSet())
        // One emerald in any cell crafts a stack of 3 cores.
        val made = grid(p, s(Items.EMERALD)).getSlot(0).item
        assertEquals("core", made.fiwId()); assertEquals(3, made.count)
    }

    @Test
    fun `f3 shaped and shapeless recipes craft the fiw item`() = TestWorld(core, blade).use { w ->
        val p = w.join()
        // Cells 0, 1 and 3 form rows "C I" and "S", which matches the pattern, with the golden
        // sword counting as #minecraft:swords.
        val shaped = grid(p, w.stack("core"), s(Items.IRON_INGOT), null, s(Items.GOLDEN_SWORD))
        assertEquals("blade", shaped.getSlot(0).item.fiwId())
        // The same shape moved one row down and one column right still matches.
        val shifted = grid(p, null, null, null, null, w.stack("core"), s(Items.IRON_INGOT), null, s(Items.WOODEN_SWORD))
        assertEquals("blade", shifted.getSlot(0).item.fiwId())
        // Shapeless ingredients match in any cells, with gaps between them.
        val loose = grid(p, null, s(Items.DIAMOND), null, null, null, s(Items.IRON_SWORD), s(Items.MILK_BUCKET))
        assertEquals("blade", loose.getSlot(0).item.fiwId())
    }

    @Test
    fun `f4 taking the result consumes one per slot and returns remainders`() = TestWorld(core, blade).use { w ->
        val p = w.join()
        val m = grid(p, s(Items.DIAMOND, 3), s(Items.IRON_SWORD), s(Items.MILK_BUCKET))
        val taken = m.getSlot(0).safeTake(64, 64, p)
        assertEquals("blade", taken.fiwId())
        // Three diamonds drop to 2, since one is used per slot.
        assertEquals(2, m.getSlot(1).item.count)
        assertTrue(m.getSlot(2).item.isEmpty)
        // The milk bucket leaves an empty bucket behind as its remainder.
        assertTrue(m.getSlot(3).item.`is`(Items.BUCKET))
        // What is left, two diamonds alone, no longer matches, so the result slot clears.
        assertTrue(m.getSlot(0).item.isEmpty)
    }

    @Test
    fun `f5 enchantments move from the ingredients per the recipe`() = TestWorld(
        item("sharp", extra = ""","enchantments":{"unbreaking":1},"recipes":[{"ingredients":["#minecraft:swords","minecraft:enchanted_book"],
            "enchantments":{"from":["#minecraft:swords"]}}]"""),
    ).use { w ->
        val p = w.join()
        val sword = s(Items.IRON_SWORD).also { it.enchant(w.ench(Enchantments.SHARPNESS), 3) }
        val book = s(Items.ENCHANTED_BOOK).also {
            it.set(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.Mutable(ItemEnchantments.EMPTY).apply { set(w.ench(Enchantments.SMITE), 2) }.toImmutable())
        }
        val out = grid(p, book, sword).getSlot(0).item
        assertEquals("sharp", out.fiwId())
        // Sharpness 3 comes from the sword, which the "from" list covers, and unbreaking 1 from
        // the config. The book's smite is not taken.
        assertEquals(mapOf("sharpness" to 3, "unbreaking" to 1), out.enchantments.entrySet().associate { it.key.unwrapKey().get().identifier().path to it.intValue })
    }

    @Test
    fun `f6 imbue recipe adds an imbue to the fiw item`() = TestWorld(core, blade).use { w ->
        val p = w.join()
        val m = grid(p, s(Items.NETHER_STAR), w.stack("blade"))
        val out = m.getSlot(0).safeTake(64, 64, p)
        // Both the star and the blade are used up.
        assertTrue(m.getSlot(1).item.isEmpty && m.getSlot(2).item.isEmpty)
        val tag = out.get(DataComponents.CUSTOM_DATA)!!.copyTag()
        assertEquals("blade", tag.getString("fiw_tools_id").get())
        assertEquals(1, tag.getInt("fiw_imbue_count").get())
        assertTrue("Starlit" in tag.getString("fiw_imbue_log").get())
        // The imbue's armor modifier gets the id "imbue0.armor.0", index 0 for the first imbue.
        assertEquals(3.0, out.get(DataComponents.ATTRIBUTE_MODIFIERS)!!.modifiers().first { it.modifier().id().toString() == "fiw_tools:blade.imbue0.armor.0" }.modifier().amount())
        // blade has no lore of its own, so only the imbue's line shows.
        assertEquals(listOf("Starlit"), out.get(DataComponents.LORE)?.lines()?.map { it.string })
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, out)
        w.use(p)
        // The ability added by the imbue works on use.
        assertTrue(p.hasEffect(MobEffects.SPEED))
        val again = grid(p, out, s(Items.NETHER_STAR)).getSlot(0).item
        // Imbuing the already imbued blade raises the count to 2.
        assertEquals(2, again.get(DataComponents.CUSTOM_DATA)!!.copyTag().getInt("fiw_imbue_count").get())
    }

    @Test
    fun `recipe matching refuses wrong shapes and extra items and backtracks over tag overlaps`() = TestWorld(core, blade,
        item("dual", extra = ""","recipes":[{"ingredients":["#minecraft:swords","minecraft:iron_sword"]}]"""),
    ).use { w ->
        val p = w.join()
        fun out(vararg cells: ItemStack?) = grid(p, *cells).getSlot(0).item
        // Core at cell 0 and ingot at cell 3 put the pieces in the wrong places.
        assertTrue(out(w.stack("core"), null, null, s(Items.IRON_INGOT), null, null, s(Items.IRON_SWORD)).isEmpty, "wrong shape")
        assertTrue(out(w.stack("core"), s(Items.IRON_INGOT), null, s(Items.IRON_SWORD), null, null, s(Items.STICK)).isEmpty, "extra item beside the pattern")
        assertTrue(out(s(Items.AMETHYST_SHARD), s(Items.IRON_INGOT), null, s(Items.IRON_SWORD)).isEmpty, "fiw: wants the fiw item, not its base")
        // A stick beyond the three ingredients is refused.
        assertTrue(out(s(Items.DIAMOND), s(Items.IRON_SWORD), s(Items.MILK_BUCKET), s(Items.STICK)).isEmpty, "extra shapeless item")
        assertTrue(out(s(Items.DIAMOND), s(Items.IRON_SWORD)).isEmpty, "missing shapeless item")
        // The iron sword comes first in the grid. If it took the #minecraft:swords slot, the
        // golden sword could not fill minecraft:iron_sword, so the matcher must swap the two.
        assertEquals("dual", out(s(Items.IRON_SWORD), s(Items.GOLDEN_SWORD)).fiwId())
        // Neither sword is iron, so no assignment fits.
        assertTrue(out(s(Items.GOLDEN_SWORD), s(Items.WOODEN_SWORD)).isEmpty)
    }

    @Test
    fun `enchantment transfer follows conflict modes and filters`() = TestWorld(
        *listOf("stick" to """"conflict":"add"""", "flint" to """"conflict":"combine"""", "feather" to """"conflict":"lowest"""",
            "string" to """"conflict":"old"""", "bone" to """"checkConflicts":true""", "paper" to """"conflict":"add","respectMaxLevel":true""",
            "gunpowder" to """"transferCurses":false,"exclude":["minecraft:unbreaking"]""", "redstone" to """"mode":"keep_new"""",
            "emerald" to """"mode":"keep_old"""").map { (marker, block) ->
            item("t_$marker", extra = ""","enchantments":{"mending":1},"recipes":[{"ingredients":["minecraft:$marker","#minecraft:swords","#minecraft:swords"],"enchantments":{$block}}]""")
        }.toTypedArray(),
    ).use { w ->
        val p = w.join()
        fun sword(vararg e: Pair<ResourceKey<Enchantment>, Int>) = s(Items.IRON_SWORD).also { st -> e.forEach { st.enchant(w.ench(it.first), it.second) } }
        fun out(marker: ItemLike, a: ItemStack, b: ItemStack) =
            grid(p, s(marker), a, b).getSlot(0).item.enchantments.entrySet().associate { it.key.unwrapKey().get().identifier().path to it.intValue }
        val s3 = Enchantments.SHARPNESS to 3
        val s2 = Enchantments.SHARPNESS to 2
        // "add" sums the levels: 3 + 2 = 5.
        assertEquals(mapOf("mending" to 1, "sharpness" to 5), out(Items.STICK, sword(s3), sword(s2)))
        // "combine" with two equal levels of 3 gives 4.
        assertEquals(mapOf("mending" to 1, "sharpness" to 4), out(Items.FLINT, sword(s3), sword(s3)))
        // "lowest" keeps 2, the lower of 3 and 2.
        assertEquals(mapOf("mending" to 1, "sharpness" to 2), out(Items.FEATHER, sword(s3), sword(s2)))
        // With sharpness 2 in the earlier cell and 3 in the later, "old" keeps 2.
        assertEquals(mapOf("mending" to 1, "sharpness" to 2), out(Items.STRING, sword(s2), sword(s3)))
        // Sharpness and smite conflict: sharpness from the first sword stays and smite is dropped.
        assertEquals(mapOf("mending" to 1, "sharpness" to 3), out(Items.BONE, sword(s3), sword(Enchantments.SMITE to 2)))
        // 4 + 4 would be 8, but respectMaxLevel caps it at sharpness's maximum of 5.
        assertEquals(mapOf("mending" to 1, "sharpness" to 5), out(Items.PAPER, sword(Enchantments.SHARPNESS to 4), sword(Enchantments.SHARPNESS to 4)))
        // The curse is dropped by transferCurses false and unbreaking by the exclude list, leaving
        // only sharpness 1.
        assertEquals(mapOf("mending" to 1, "sharpness" to 1),
            out(Items.GUNPOWDER, sword(Enchantments.VANISHING_CURSE to 1, Enchantments.UNBREAKING to 2, Enchantments.SHARPNESS to 1), sword()))
        // keep_new discards transferred enchantments, leaving only the config's mending.
        assertEquals(mapOf("mending" to 1), out(Items.REDSTONE, sword(s3), sword()))
        // keep_old keeps only the ingredients' enchantments, so the config mending is gone.
        assertEquals(mapOf("sharpness" to 3), out(Items.EMERALD, sword(s3), sword()))
    }
}

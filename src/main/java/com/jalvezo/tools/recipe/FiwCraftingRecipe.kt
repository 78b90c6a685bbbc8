/*
 * Wraps a RecipeDefinition as a vanilla CraftingRecipe. Grid matching and result building go to
 * CraftingHandler, while placement info and recipe-book displays are built here from the
 * definition's ingredient spec strings. A spec is a "fiw:" id resolved through ItemRegistry, a "#"
 * item tag, or a plain item id. Placement info is computed on first request and cached. Only the
 * network stream codec carries data; register() binds SERIALIZER under fiw_tools:custom_recipe.
 */
package com.jalvezo.tools.recipe

import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.util.HolderAccess
import com.mojang.serialization.MapCodec
import net.minecraft.core.HolderLookup
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.resources.Identifier
import net.minecraft.tags.TagKey
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.PlacementInfo
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.display.RecipeDisplay
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay
import net.minecraft.world.item.crafting.display.SlotDisplay
import net.minecraft.world.level.Level
import java.util.Optional

/**
 * CraftingRecipe implementation for a Fiw-authored recipe.
 *
 * [definition] is sent over the network by [SERIALIZER]; [registries] is
 * used to build the displayed result and ingredient stacks.
 */
public class FiwCraftingRecipe(
    private val definition: RecipeDefinition,
    private val registries: HolderLookup.Provider,
) : CraftingRecipe {

    override fun matches(input: CraftingInput, level: Level): Boolean =
        CraftingHandler.matches(definition, input.items(), input.width(), input.height())

    /**
     * Uses the registries parameter, not the field, and passes the grid items to buildResult.
     * copy() hands the caller its own stack, and a null result becomes ItemStack.EMPTY.
     */
    override fun assemble(input: CraftingInput, registries: HolderLookup.Provider): ItemStack =
        CraftingHandler.buildResult(definition, registries, input.items())?.copy() ?: ItemStack.EMPTY

    override fun getSerializer(): RecipeSerializer<out CraftingRecipe> = SERIALIZER

    override fun category(): CraftingBookCategory = CraftingBookCategory.MISC

    override fun group(): String = "fiw_tools"

    override fun showNotification(): Boolean = false

    /**
     * Stays null until the first placementInfo() call; every later call returns that same
     * instance.
     */
    private var placement: PlacementInfo? = null

    override fun placementInfo(): PlacementInfo =
        placement ?: buildPlacement().also { placement = it }

    private fun buildPlacement(): PlacementInfo {
        if (definition.shaped) {
            // Cells are filled row by row, so cell (x, y) lands at index y * width + x; in a 2x2
            // grid, (1, 1) is index 3. A null spec marks a blank cell as an empty Optional.
            val slots = ArrayList<Optional<Ingredient>>(definition.width * definition.height)
            for (y in 0 until definition.height) {
                for (x in 0 until definition.width) {
                    val spec = definition.ingredientAt(x, y)
                    if (spec == null) {
                        slots.add(Optional.empty())
                    } else {
                        // A single unresolvable spec makes the whole recipe NOT_PLACEABLE rather
                        // than leaving a gap.
                        val ingredient = ingredientFor(spec) ?: return PlacementInfo.NOT_PLACEABLE
                        slots.add(Optional.of(ingredient))
                    }
                }
            }
            return PlacementInfo.createFromOptionals(slots)
        }
        // map is inline, so the return inside the lambda exits buildPlacement itself on the first
        // unresolvable shapeless spec.
        val ingredients = definition.ingredients.map { ingredientFor(it) ?: return PlacementInfo.NOT_PLACEABLE }
        return PlacementInfo.create(ingredients)
    }

    /**
     * "fiw:" is checked before "#", and anything else is treated as a plain item id. For "fiw:x",
     * the matched ingredient is the item named by that definition's base, not a built custom
     * stack.
     */
    private fun ingredientFor(spec: String): Ingredient? {
        if (spec.startsWith("fiw:")) {
            val def = ItemRegistry.byId(spec.removePrefix("fiw:")) ?: return null
            return itemIngredient(def.base)
        }
        if (spec.startsWith("#")) {
            val tagId = Identifier.tryParse(spec.substring(1)) ?: return null
            // Both a malformed tag id and a tag that is not bound in the item registry yield null.
            val tag = BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, tagId)).orElse(null) ?: return null
            return Ingredient.of(tag)
        }
        return itemIngredient(spec)
    }

    private fun itemIngredient(id: String): Ingredient? {
        val itemId = Identifier.tryParse(id) ?: return null
        val holder = BuiltInRegistries.ITEM.get(itemId).orElse(null) ?: return null
        return Ingredient.of(HolderAccess.value(holder))
    }

    /**
     * Uses the stored registries and passes no grid items, so the shown result is the definition's
     * standalone result. When buildResult returns null, no display is offered.
     */
    override fun display(): List<RecipeDisplay> {
        val result = CraftingHandler.buildResult(definition, registries) ?: return emptyList()
        val resultDisplay = SlotDisplay.ItemStackSlotDisplay(result)
        val station = SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)
        return if (definition.shaped) {
            val slots = ArrayList<SlotDisplay>(definition.width * definition.height)
            for (y in 0 until definition.height) {
                for (x in 0 until definition.width) {
                    // Uses the same row-major order as buildPlacement, so display slots line up
                    // with placement slots.
                    slots.add(slotFor(definition.ingredientAt(x, y)))
                }
            }
            listOf(
                ShapedCraftingRecipeDisplay(definition.width, definition.height, slots, resultDisplay, station),
            )
        } else {
            val slots = ArrayList<SlotDisplay>()
            for (spec in definition.ingredients) slots.add(slotFor(spec))
            listOf(ShapelessCraftingRecipeDisplay(slots, resultDisplay, station))
        }
    }

    /**
     * Unlike ingredientFor, a failed lookup gives an empty slot instead of failing the whole
     * display. "fiw:" specs show a fully built stack of count 1, and tag ids are only parsed, not
     * checked against the registry.
     */
    private fun slotFor(spec: String?): SlotDisplay {
        if (spec == null) return SlotDisplay.Empty.INSTANCE
        if (spec.startsWith("fiw:")) {
            val def = ItemRegistry.byId(spec.removePrefix("fiw:")) ?: return SlotDisplay.Empty.INSTANCE
            val stack = ItemBuilder.build(def, 1, registries) ?: return SlotDisplay.Empty.INSTANCE
            return SlotDisplay.ItemStackSlotDisplay(stack)
        }
        if (spec.startsWith("#")) {
            val tagId = Identifier.tryParse(spec.substring(1)) ?: return SlotDisplay.Empty.INSTANCE
            return SlotDisplay.TagSlotDisplay(TagKey.create(Registries.ITEM, tagId))
        }
        val id = Identifier.tryParse(spec) ?: return SlotDisplay.Empty.INSTANCE
        val holder = BuiltInRegistries.ITEM.get(id).orElse(null) ?: return SlotDisplay.Empty.INSTANCE
        return SlotDisplay.ItemSlotDisplay(HolderAccess.value(holder))
    }

    public companion object {
        /**
         * Codec-less serializer — Fiw recipes are injected at runtime, never
         * loaded from JSON, so the [MapCodec] throws if ever invoked.
         */
        public val SERIALIZER: RecipeSerializer<FiwCraftingRecipe> = object : RecipeSerializer<FiwCraftingRecipe> {
            // MapCodec.unit defers to the supplier, so the exception surfaces only when a decode
            // actually asks for a value.
            override fun codec(): MapCodec<FiwCraftingRecipe> =
                MapCodec.unit { throw UnsupportedOperationException("Fiw recipes are runtime-injected and never loaded from JSON") }

            // Only the definition is written. On decode, the buffer's registryAccess() becomes the
            // new recipe's registries, which it uses later for displays.
            override fun streamCodec(): StreamCodec<RegistryFriendlyByteBuf, FiwCraftingRecipe> =
                StreamCodec.of(
                    { buf, recipe -> RecipeDefinitionStreamCodec.encode(buf, recipe.definition) },
                    { buf -> FiwCraftingRecipe(RecipeDefinitionStreamCodec.decode(buf), buf.registryAccess()) },
                )
        }

        /** Registers [SERIALIZER] at fiw_tools:custom_recipe. */
        public fun register() {
            // Without this registration, getSerializer() returns a serializer that is absent from
            // BuiltInRegistries.RECIPE_SERIALIZER.
            Registry.register(
                BuiltInRegistries.RECIPE_SERIALIZER,
                Identifier.fromNamespaceAndPath("fiw_tools", "custom_recipe"),
                SERIALIZER,
            )
        }
    }
}

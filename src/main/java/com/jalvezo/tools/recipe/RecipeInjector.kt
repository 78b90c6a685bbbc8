package com.jalvezo.tools.recipe

import com.jalvezo.tools.mixin.RecipeManagerAccessor
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeMap
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Publishes every custom recipe into the live vanilla [RecipeMap] so it shows up
 * in the recipe book.
 *
 * Each definition becomes a [FiwCraftingRecipe] filed under the `fiw_tools` namespace.
 * Existing recipes from other sources are kept; our namespace is replaced wholesale
 * on every call. The recipes are then unlocked for online players.
 */
object RecipeInjector {

    private val logger: Logger = LoggerFactory.getLogger("fiw-tools/recipes")
    private const val NAMESPACE = "fiw_tools"

    fun inject(server: MinecraftServer) {
        val recipeManager = server.recipeManager
        // If the manager does not implement the accessor, this returns before anything changes: no
        // recipes are replaced and no players are unlocked.
        val accessor = recipeManager as? RecipeManagerAccessor
        if (accessor == null) {
            logger.warn("RecipeManager accessor unavailable; recipe book display disabled.")
            return
        }
        val registries = server.registryAccess()

        // Build holders for every recipe, dropping ones whose sanitised id collides
        // with an earlier one.
        val seen = HashSet<Identifier>()
        // Collisions are first-wins in RecipeRegistry.all() order. For example, "Iron Pick" and
        // "iron_pick" both sanitise to "iron_pick".
        val custom: List<RecipeHolder<*>> = RecipeRegistry.all().mapNotNull { def ->
            val key = ResourceKey.create(
                Registries.RECIPE,
                Identifier.fromNamespaceAndPath(NAMESPACE, sanitizePath(def.id))
            )
            if (!seen.add(key.identifier())) {
                logger.warn("Recipe '${def.id}' collides with another after sanitising; not shown in the recipe book.")
                return@mapNotNull null
            }
            RecipeHolder(key, FiwCraftingRecipe(def, registries))
        }

        // Drop our previously injected set, keep everything else, then add the fresh one.
        val kept = accessor.`fiwTools$getRecipes`().values().filter {
            // Every recipe under fiw_tools is dropped, whichever source added it. This makes
            // repeated calls replace the set instead of stacking copies.
            it.id().identifier().namespace != NAMESPACE
        }
        accessor.`fiwTools$setRecipes`(RecipeMap.create(kept + custom))

        // Rebuild the crafting-display index so the recipe book re-syncs to players.
        recipeManager.finalizeRecipeLoading(server.worldData.enabledFeatures())

        // Unlock for anyone already online.
        for (player in server.playerList.players) unlock(player)

        // Zero published recipes logs nothing.
        if (custom.isNotEmpty()) logger.info("Published ${custom.size} custom recipe(s) to the vanilla recipe book.")
    }

    /** Awards all of our recipes to [player]. */
    fun unlock(player: ServerPlayer) {
        // Reads the live manager, not this call's list, so it awards whatever fiw_tools recipes
        // are in the map at that moment.
        val recipeManager = player.level().server.recipeManager
        val holders = recipeManager.recipes
            .filter { it.id().identifier().namespace == NAMESPACE }
        // Skips the award call when nothing is in our namespace.
        if (holders.isNotEmpty()) player.awardRecipes(holders)
    }

    /** Vanilla [Identifier] paths are restricted to `[a-z0-9/._-]`. */
    private fun sanitizePath(id: String): String =
        id.lowercase().replace(Regex("[^a-z0-9/._-]"), "_")
}

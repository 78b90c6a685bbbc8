// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    /**
     * Nothing in this stub ever replaces this empty map, so getRecipeFor and getRecipes always
     * come up empty, whereas Minecraft fills it from data packs on reload.
     */
    private RecipeMap recipes = RecipeMap.EMPTY;
    private List<RecipeDisplay> allDisplays = List.of();

    public RecipeManager(HolderLookup.Provider registries) { }

    public void finalizeRecipeLoading(FeatureFlagSet enabledFeatures) {
        List<RecipeDisplay> displays = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes.values()) {
            Recipe<?> recipe = holder.value();
            if (!recipe.isSpecial() && recipe.placementInfo().isImpossibleToPlace())
                LOGGER.warn("Recipe {} can't be placed due to empty ingredients and will be ignored", holder.id().identifier());
            else displays.addAll(recipe.display());
        }
        allDisplays = List.copyOf(displays);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }

    public Collection<RecipeHolder<?>> getRecipes() { return recipes.values(); }
}

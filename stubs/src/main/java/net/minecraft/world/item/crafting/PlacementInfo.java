// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());
    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) { this.ingredients = ingredients; }

    public static PlacementInfo create(List<Ingredient> ingredients) { return new PlacementInfo(List.copyOf(ingredients)); }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        List<Ingredient> present = ingredients.stream().flatMap(Optional::stream).toList();
        return present.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(present);
    }

    public boolean isImpossibleToPlace() { return ingredients.isEmpty(); }
}

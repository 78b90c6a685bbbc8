// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_EQUIPMENT = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();
}

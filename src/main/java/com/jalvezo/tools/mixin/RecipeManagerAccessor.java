package com.jalvezo.tools.mixin;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and replaces the {@link RecipeMap} held by a {@link RecipeManager} instance.
 */
@Mixin(RecipeManager.class)
public interface RecipeManagerAccessor {

    /**
     * Getter and setter for the private recipes field. The setter replaces the whole map on that
     * manager.
     */
    @Accessor("recipes")
    RecipeMap fiwTools$getRecipes();

    @Accessor("recipes")
    void fiwTools$setRecipes(RecipeMap map);
}

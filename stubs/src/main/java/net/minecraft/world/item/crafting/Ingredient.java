// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final HolderSet<Item> values;

    /**
     * Accepts any holder set, unlike Minecraft, whose constructor throws for a direct set that is
     * empty or holds air.
     */
    private Ingredient(HolderSet<Item> values) { this.values = values; }

    public static Ingredient of(ItemLike item) { return new Ingredient(HolderSet.direct(BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()))); }

    public static Ingredient of(HolderSet<Item> items) { return new Ingredient(items); }

    @Override
    public boolean test(ItemStack stack) { return stack.is(values); }
}

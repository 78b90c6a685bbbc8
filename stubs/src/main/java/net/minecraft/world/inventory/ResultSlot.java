// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    /**
     * Empty here; the real slot runs the item's crafted-by hook and awards the recipes used.
     */
    protected void checkTakeAchievements(ItemStack stack) { }

    private static NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        return level instanceof ServerLevel serverLevel
                ? serverLevel.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, serverLevel)
                        .map(holder -> holder.value().getRemainingItems(input)).orElseGet(() -> NonNullList.withSize(input.size(), ItemStack.EMPTY))
                : CraftingRecipe.defaultCraftingReminder(input);
    }

    @Override
    public void onTake(Player player, ItemStack carried) {
        checkTakeAchievements(carried);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remaining = getRemainingItems(input, player.level());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                ItemStack current = craftSlots.getItem(slot);
                ItemStack remainder = remaining.get(x + y * input.width());
                if (!current.isEmpty()) {
                    craftSlots.removeItem(slot, 1);
                    current = craftSlots.getItem(slot);
                }
                if (remainder.isEmpty()) continue;
                if (current.isEmpty()) {
                    craftSlots.setItem(slot, remainder);
                } else if (ItemStack.isSameItemSameComponents(current, remainder)) {
                    remainder.setCount(remainder.getCount() + current.getCount());
                    craftSlots.setItem(slot, remainder);
                } else if (!this.player.getInventory().add(remainder)) {
                    this.player.drop(remainder, false);
                }
            }
        }
    }
}

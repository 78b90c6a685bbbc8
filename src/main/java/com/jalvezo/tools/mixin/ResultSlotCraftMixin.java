package com.jalvezo.tools.mixin;

import com.jalvezo.tools.recipe.CraftingHandler;
import com.jalvezo.tools.util.InternalDrops;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When {@link CraftingHandler#match} finds a custom recipe in the grid (or
 * {@link CraftingHandler#wasCustomResult} confirms the taken stack), vanilla's take
 * handling is cancelled and replaced: one item is removed from each filled slot, and
 * crafting remainders go back into the emptied slot, into the inventory, or are dropped.
 */
@Mixin(ResultSlot.class)
public abstract class ResultSlotCraftMixin {
    @Shadow @Final private CraftingContainer craftSlots;

    @Shadow protected abstract void checkTakeAchievements(ItemStack stack);

    @Inject(method = "onTake", at = @At("HEAD"), cancellable = true)
    private void fiwTools$consumeCustomRecipe(Player player, ItemStack stack, CallbackInfo ci) {
        // Matched against the grid as it is at the moment of taking. If that fails,
        // wasCustomResult is asked about the taken stack.
        boolean custom = CraftingHandler.INSTANCE.match(craftSlots.getItems(),
                craftSlots.getWidth(), craftSlots.getHeight()) != null;
        if (!custom && !CraftingHandler.INSTANCE.wasCustomResult(player, stack)) return;

        // Cancelled before vanilla consumes anything, so ingredients are removed only once.
        // Advancement triggers are therefore called here.
        ci.cancel();
        checkTakeAchievements(stack);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack slotStack = craftSlots.getItem(i);
            if (slotStack.isEmpty()) continue;
            // The remainder is read before removal, because removing the last item empties the
            // slot.
            ItemStack remainder = slotStack.getItem().getCraftingRemainder();
            // Exactly one item is taken from each filled slot.
            craftSlots.removeItem(i, 1);
            if (remainder.isEmpty()) continue;
            // The remainder goes into the emptied slot first, then into the inventory, and is
            // dropped only if both fail.
            if (craftSlots.getItem(i).isEmpty()) {
                craftSlots.setItem(i, remainder);
            } else if (!player.getInventory().add(remainder)) {
                if (player instanceof ServerPlayer sp) {
                    InternalDrops.drop(sp, remainder);
                } else {
                    player.drop(remainder, false);
                }
            }
        }
    }
}

package com.jalvezo.tools.mixin;

import com.jalvezo.tools.build.EnchantingRules;
import com.jalvezo.tools.build.FiwItems;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Grindstone: no result when either slot is refused by the grindstone policy, or when
 * both slots are filled and at least one holds an FIW item. A single FIW item alone
 * is left to vanilla.
 */
@Mixin(GrindstoneMenu.class)
public abstract class GrindstoneProtectMixin {

    /**
     * Replaces vanilla's computed result. Both stacks are passed even when one is empty, so
     * allowsGrindstone also sees empty stacks.
     */
    @Inject(method = "computeResult", at = @At("RETURN"), cancellable = true)
    private void fiwTools$applyEnchantingPolicy(ItemStack input, ItemStack additional, CallbackInfoReturnable<ItemStack> cir) {
        if (!EnchantingRules.allowsGrindstone(input) || !EnchantingRules.allowsGrindstone(additional)) {
            cir.setReturnValue(ItemStack.EMPTY);
            return;
        }
        // Refuses only when both slots are filled and at least one holds an FIW item. A lone FIW
        // item passes.
        if (!input.isEmpty() && !additional.isEmpty()
                && (FiwItems.isFiwItem(input) || FiwItems.isFiwItem(additional))) {
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }
}

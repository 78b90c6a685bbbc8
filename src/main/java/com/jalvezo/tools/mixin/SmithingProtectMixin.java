package com.jalvezo.tools.mixin;

import com.jalvezo.tools.build.EnchantingRules;

import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Smithing protection. If any of the three inputs is refused by the smithing
 * policy, the result is cleared; otherwise the result's attributes are restored.
 */
@Mixin(SmithingMenu.class)
public abstract class SmithingProtectMixin {

    @Inject(method = "createResult", at = @At("RETURN"))
    private void fiwTools$applyEnchantingPolicy(CallbackInfo ci) {
        // Slots 0 to 2 are the inputs and slot 3 is the result. A refused or empty-refused input
        // clears slot 3.
        SmithingMenu menu = (SmithingMenu) (Object) this;
        // Any refused input slot: no result.
        for (int slot = 0; slot <= 2; slot++) {
            if (!EnchantingRules.allowsSmithing(menu.getSlot(slot).getItem())) {
                // Only the result is cleared; no cost is reset.
                menu.getSlot(3).set(ItemStack.EMPTY);
                return;
            }
        }
        // Allowed: restore the result's attributes.
        ItemStack result = menu.getSlot(3).getItem();
        if (result.isEmpty()) return;
        // Written back only when attributes were actually changed.
        if (EnchantingRules.restoreAttributes(result)) {
            menu.getSlot(3).set(result);
        }
    }
}

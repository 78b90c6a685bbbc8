package com.jalvezo.tools.mixin;

import com.jalvezo.tools.build.EnchantingRules;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Anvil protection. After vanilla computes the result, the result is cleared when
 * either input is refused by the anvil policy, or when the enchantments would change
 * on an input that may not be enchanted. Otherwise the result's attributes are
 * restored, and items that may not be renamed keep their original name.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilProtectMixin {

    /**
     * Runs at RETURN, so vanilla's result in slot 2 and its cost in data 0 are already set; this
     * only clears or edits them.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void fiwTools$applyEnchantingPolicy(CallbackInfo ci) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        ItemStack input = menu.getSlot(0).getItem();
        ItemStack additional = menu.getSlot(1).getItem();

        // Either input refused by the anvil policy: no result.
        if (!EnchantingRules.allowsAnvil(input) || !EnchantingRules.allowsAnvil(additional)) {
            clearResult(menu);
            return;
        }

        // Reads slot 0 again, so base holds the same stack as input.
        ItemStack base = menu.getSlot(0).getItem();
        ItemStack result = menu.getSlot(2).getItem();
        if (result.isEmpty()) {
            return;
        }

        // Only refuse when the result changes the enchantment list of an input
        // that may not be enchanted; repairing and renaming stay allowed.
        if (EnchantingRules.allowsEnchant(base) && EnchantingRules.allowsEnchant(additional)) {
            // The boolean return decides whether the slot is written back; an unchanged result is
            // left as vanilla set it.
            boolean changed = EnchantingRules.restoreAttributes(result);

            // Items that may not be renamed keep their original name.
            if (!EnchantingRules.allowsRename(base)) {
                // A true return means the name was put back. If the result then equals base in
                // item, components and count, the anvil would only hand back the input.
                if (EnchantingRules.restoreName(base, result)) {
                    // Nothing left to do once the name is restored: no result.
                    if (result.getCount() == base.getCount() && ItemStack.isSameItemSameComponents(result, base)) {
                        clearResult(menu);
                        return;
                    }
                    changed = true;
                }
            }
            // Writing through the slot marks it changed, so the edited result is sent.
            if (changed) menu.getSlot(2).set(result);
            return;
        }

        // Reached only when base or additional may not be enchanted. Any enchantment difference
        // between base and result refuses the combine.
        if (EnchantingRules.enchantmentsDiffer(base, result)) {
            clearResult(menu);
            return;
        }

        // Enchantments unchanged: same handling as above.
        boolean changed = EnchantingRules.restoreAttributes(result);
        if (EnchantingRules.allowsRename(base) == false) {
            if (EnchantingRules.restoreName(base, result)) {
                // Nothing left to do once the name is restored: no result.
                if (result.getCount() == base.getCount() && ItemStack.isSameItemSameComponents(result, base)) {
                    clearResult(menu);
                    return;
                }
                changed = true;
            }
        }
        if (changed) {
            menu.getSlot(2).set(result);
        }
    }

    /**
     * Empties the result slot and zeroes the cost shown in data slot 0.
     */
    private static void clearResult(AnvilMenu menu) {
        menu.getSlot(2).set(ItemStack.EMPTY);
        // Reset the displayed cost.
        menu.setData(0, 0);
    }
}

/*
 * Both hooks read slot 0 and ask EnchantingRules.allowsTable: one wipes the offers after vanilla
 * recomputes them on a slot change, and the other refuses a button click before vanilla handles
 * it.
 */
package com.jalvezo.tools.mixin;

import com.jalvezo.tools.build.EnchantingRules;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enchanting-table protection. While the enchantable slot holds an item the table
 * policy refuses, clear the three offer slots and refuse the click.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantTableProtectMixin {

    @Inject(method = "slotsChanged", at = @At("RETURN"))
    private void fiwTools$clearOffers(Container container, CallbackInfo ci) {
        EnchantmentMenu menu = (EnchantmentMenu) (Object) this;
        ItemStack toEnchant = menu.getSlot(0).getItem();
        if (toEnchant.isEmpty()) return;
        if (EnchantingRules.allowsTable(toEnchant)) return;
        for (int i = 0; i < 3; i++) {
            // Cost 0 and clue -1 mark an empty offer, and all three buttons, indexes 0 to 2, are
            // reset.
            menu.costs[i] = 0;
            menu.enchantClue[i] = -1;
            menu.levelClue[i] = -1;
        }
        menu.broadcastChanges();
    }

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void fiwTools$refuseClick(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        ItemStack toEnchant = ((EnchantmentMenu) (Object) this).getSlot(0).getItem();
        if (!toEnchant.isEmpty() && !EnchantingRules.allowsTable(toEnchant)) {
            // Setting the return value in a cancellable HEAD hook skips vanilla's body, so false
            // comes back and no enchantment, level or lapis cost is applied.
            cir.setReturnValue(false);
        }
    }
}

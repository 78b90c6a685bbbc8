// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    private static final String DIAMOND = "minecraft:diamond_";

    public SmithingMenu(int containerId, Inventory playerInventory) { super(containerId, playerInventory, 3); }

    private static String id(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(); }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) { return hasStack; }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < 3; i++) {
            ItemStack input = inputSlots.getItem(i);
            if (input.isEmpty()) continue;
            input.shrink(1);
            inputSlots.setItem(i, input);
        }
    }

    @Override
    public void createResult() {
        ItemStack template = getSlot(0).getItem();
        ItemStack base = getSlot(1).getItem();
        ItemStack addition = getSlot(2).getItem();
        ItemStack result = ItemStack.EMPTY;
        // Only the diamond-to-netherite upgrade is recognised, by item id; the real menu looks up
        // smithing recipes, including armor trims.
        if (!template.isEmpty() && !base.isEmpty() && !addition.isEmpty() && id(base).startsWith(DIAMOND)
                && id(template).equals("minecraft:netherite_upgrade_smithing_template") && id(addition).equals("minecraft:netherite_ingot")) {
            Identifier upgraded = Identifier.fromNamespaceAndPath("minecraft", "netherite_" + id(base).substring(DIAMOND.length()));
            result = BuiltInRegistries.ITEM.get(upgraded).map(Holder::value).map(item -> base.transmuteCopy(item, 1)).orElse(ItemStack.EMPTY);
        }
        getSlot(3).set(result);
    }
}

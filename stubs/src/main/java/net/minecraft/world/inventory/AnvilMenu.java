// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = DataSlot.standalone();
    private String itemName;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId, playerInventory, 2);
        addDataSlot(cost);
    }

    static DataComponentType<ItemEnchantments> enchantmentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    /**
     * Minecraft also lets players with infinite materials take the result whatever their level;
     * this stub has no such case.
     */
    @Override
    protected boolean mayPickup(Player player, boolean hasStack) { return player.experienceLevel >= cost.get() && cost.get() > 0; }

    /**
     * Here both inputs are always cleared and every taker pays the level cost, whereas Minecraft
     * spares creative players, uses up only the repair materials consumed, and may damage the
     * anvil block.
     */
    @Override
    protected void onTake(Player player, ItemStack stack) {
        player.giveExperienceLevels(-cost.get());
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
        cost.set(0);
    }

    private void noResult() {
        resultSlots.setItem(0, ItemStack.EMPTY);
        cost.set(0);
    }

    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        cost.set(1);
        if (input.isEmpty()) {
            noResult();
            return;
        }
        ItemStack result = input.copy();
        ItemStack addition = inputSlots.getItem(1);
        DataComponentType<ItemEnchantments> type = enchantmentType(result);
        ItemEnchantments before = result.getOrDefault(type, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(before);
        List<Holder<Enchantment>> present = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> e : before.entrySet()) present.add(e.getKey());
        long tax = (long) input.getOrDefault(DataComponents.REPAIR_COST, 0) + addition.getOrDefault(DataComponents.REPAIR_COST, 0);
        int price = 0;
        int namingCost = 0;
        if (!addition.isEmpty()) {
            boolean usingBook = addition.has(DataComponents.STORED_ENCHANTMENTS);
            // Only merging with the same item or with a book is accepted here; Minecraft also
            // repairs with the item's repair material, such as ingots, charging one per unit used.
            if (!usingBook && (!result.is(addition.getItem()) || !result.isDamageableItem())) {
                noResult();
                return;
            }
            if (result.isDamageableItem() && !usingBook) {
                int remaining = input.getMaxDamage() - input.getDamageValue() + addition.getMaxDamage() - addition.getDamageValue() + result.getMaxDamage() * 12 / 100;
                int damage = Math.max(0, result.getMaxDamage() - remaining);
                if (damage < result.getDamageValue()) {
                    result.setDamageValue(damage);
                    price += 2;
                }
            }
            boolean anyCompatible = false, anyIncompatible = false;
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : addition.getOrDefault(enchantmentType(addition), ItemEnchantments.EMPTY).entrySet()) {
                Holder<Enchantment> holder = entry.getKey();
                int current = enchantments.getLevel(holder);
                int level = current == entry.getIntValue() ? current + 1 : Math.max(entry.getIntValue(), current);
                Enchantment enchantment = holder.value();
                boolean compatible = enchantment.canEnchant(input) || input.is(Items.ENCHANTED_BOOK);
                for (Holder<Enchantment> other : present) {
                    if (!other.equals(holder) && !Enchantment.areCompatible(holder, other)) {
                        compatible = false;
                        price++;
                    }
                }
                if (!compatible) {
                    anyIncompatible = true;
                    continue;
                }
                anyCompatible = true;
                level = Math.min(level, enchantment.getMaxLevel());
                enchantments.set(holder, level);
                if (!present.contains(holder)) present.add(holder);
                // Minecraft charges each enchantment's own anvil cost per level, halved for books,
                // rather than this flat two per level, or one from a book.
                price += (usingBook ? 1 : 2) * level;
                if (input.getCount() > 1) price = 40;
            }
            if (anyIncompatible && !anyCompatible) {
                noResult();
                return;
            }
        }
        if (itemName != null) {
            if (itemName.isBlank()) {
                if (input.has(DataComponents.CUSTOM_NAME)) {
                    namingCost = 1;
                    result.remove(DataComponents.CUSTOM_NAME);
                }
            } else if (!itemName.equals(input.getHoverName().getString())) {
                namingCost = 1;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            }
            price += namingCost;
        }
        cost.set(price <= 0 ? 0 : (int) Math.min(tax + price, Integer.MAX_VALUE));
        if (price <= 0) result = ItemStack.EMPTY;
        if (namingCost == price && namingCost > 0 && cost.get() >= 40) cost.set(39);
        if (cost.get() >= 40) result = ItemStack.EMPTY;
        if (!result.isEmpty()) {
            int repairCost = Math.max(result.getOrDefault(DataComponents.REPAIR_COST, 0), addition.getOrDefault(DataComponents.REPAIR_COST, 0));
            if (namingCost != price || namingCost == 0) repairCost = (int) Math.min(repairCost * 2L + 1L, Integer.MAX_VALUE);
            if (repairCost != result.getOrDefault(DataComponents.REPAIR_COST, 0)) result.set(DataComponents.REPAIR_COST, repairCost);
            ItemEnchantments after = enchantments.toImmutable();
            if (!after.equals(before)) result.set(type, after);
        }
        resultSlots.setItem(0, result);
        broadcastChanges();
    }

    /**
     * Unlike Minecraft, the name is neither validated nor length-limited, and the call always
     * returns true, even when the name is unchanged.
     */
    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    public int getCost() { return cost.get(); }
}

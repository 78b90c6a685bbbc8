// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class GrindstoneMenu extends AbstractContainerMenu {
    private final Container resultSlots = new ResultContainer();
    final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            GrindstoneMenu.this.slotsChanged(this);
        }
    };

    public GrindstoneMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        addSlot(new Slot(repairSlots, 0, 49, 19));
        addSlot(new Slot(repairSlots, 1, 49, 40));
        addSlot(new Slot(resultSlots, 2, 129, 34) {
            @Override
            public void onTake(Player player, ItemStack stack) {
                // Both inputs are simply cleared; the real grindstone also drops experience for
                // the enchantments it removed before clearing them.
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == repairSlots) createResult();
    }

    private void createResult() {
        resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
        broadcastChanges();
    }

    private ItemStack computeResult(ItemStack input, ItemStack additional) {
        if (input.isEmpty() && additional.isEmpty()) return ItemStack.EMPTY;
        if (input.getCount() > 1 || additional.getCount() > 1) return ItemStack.EMPTY;
        if (input.isEmpty() || additional.isEmpty()) {
            ItemStack item = input.isEmpty() ? additional : input;
            if (item.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()
                    && item.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()) return ItemStack.EMPTY;
            return removeNonCursesFrom(item.copy(), ItemStack.EMPTY);
        }
        if (!input.is(additional.getItem())) return ItemStack.EMPTY;
        int durability = Math.max(input.getMaxDamage(), additional.getMaxDamage());
        int remaining = input.getMaxDamage() - input.getDamageValue() + additional.getMaxDamage() - additional.getDamageValue() + durability * 5 / 100;
        int count = 1;
        if (!input.isDamageableItem()) {
            if (input.getMaxStackSize() < 2 || !ItemStack.isSameItemSameComponents(input, additional)) return ItemStack.EMPTY;
            count = 2;
        }
        ItemStack merged = input.copyWithCount(count);
        if (merged.isDamageableItem()) {
            merged.set(DataComponents.MAX_DAMAGE, durability);
            merged.setDamageValue(Math.max(durability - remaining, 0));
        }
        return removeNonCursesFrom(merged, additional);
    }

    private static ItemStack removeNonCursesFrom(ItemStack item, ItemStack mergedFrom) {
        DataComponentType<ItemEnchantments> type = AnvilMenu.enchantmentType(item);
        ItemEnchantments before = item.getOrDefault(type, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable curses = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (ItemStack source : new ItemStack[] {item, mergedFrom}) {
            for (Object2IntMap.Entry<Holder<Enchantment>> e : source.getOrDefault(AnvilMenu.enchantmentType(source), ItemEnchantments.EMPTY).entrySet())
                if (e.getKey().is(EnchantmentTags.CURSE)) curses.set(e.getKey(), Math.max(e.getIntValue(), curses.getLevel(e.getKey())));
        }
        ItemEnchantments kept = curses.toImmutable();
        // An enchanted book left with no curses stays an enchanted book here, while the real
        // grindstone turns it into a plain book.
        if (!kept.equals(before)) item.set(type, kept);
        int repairCost = 0;
        for (int i = 0; i < kept.entrySet().size(); i++) repairCost = repairCost * 2 + 1;
        if (repairCost != item.getOrDefault(DataComponents.REPAIR_COST, 0)) item.set(DataComponents.REPAIR_COST, repairCost);
        return item;
    }
}

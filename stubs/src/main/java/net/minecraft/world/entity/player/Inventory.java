// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public ItemStack setSelectedItem(ItemStack stack) { return items.set(selected, stack); }

    public int getContainerSize() { return 41; }
    public boolean isEmpty() {
        for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= 41) return ItemStack.EMPTY;
        return slot < 36 ? items.get(slot) : player.getItemBySlot(EQUIPMENT[slot - 36]);
    }
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 36) items.set(slot, stack);
        else if (slot >= 36 && slot < 41) player.setItemSlot(EQUIPMENT[slot - 36], stack);
    }
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack r = s.split(amount);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return r;
    }
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    public void clearContent() { for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY); }

    public int getFreeSlot() {
        for (int i = 0; i < 36; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }
    /**
     * Minecraft puts a damaged item whole into a free slot and lets players with infinite
     * materials accept any stack; this stub merges damaged items like any other and has no
     * infinite-materials case.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before;
        do {
            before = stack.getCount();
            addResource(slot, stack);
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.getCount() < before;
    }

    private void addResource(int slot, ItemStack stack) {
        if (slot < 0) slot = slotWithRemainingSpace(stack);
        if (slot < 0) slot = getFreeSlot();
        if (slot < 0) return;
        ItemStack cur = getItem(slot);
        if (cur.isEmpty()) {
            int n = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()));
            setItem(slot, stack.copyWithCount(n));
            stack.shrink(n);
        } else if (ItemStack.isSameItemSameComponents(cur, stack)) {
            int n = Math.min(stack.getCount(), Math.min(cur.getMaxStackSize(), getMaxStackSize()) - cur.getCount());
            if (n > 0) {
                cur.grow(n);
                stack.shrink(n);
            }
        }
    }

    private int slotWithRemainingSpace(ItemStack stack) {
        if (fits(getItem(selected), stack)) return selected;
        if (fits(getItem(40), stack)) return 40;
        for (int i = 0; i < 36; i++) if (fits(items.get(i), stack)) return i;
        return -1;
    }

    private static boolean fits(ItemStack cur, ItemStack stack) {
        return !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack) && cur.getCount() < cur.getMaxStackSize();
    }

    public void dropAll() {
        for (int i = 0; i < 41; i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            player.drop(s, true, false);
            setItem(i, ItemStack.EMPTY);
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            EnchantmentMenu.this.slotsChanged(this);
        }
    };
    private final Player player;
    public final int[] costs = new int[3];
    public final int[] enchantClue = {-1, -1, -1};
    public final int[] levelClue = {-1, -1, -1};

    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.player = playerInventory.player;
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47));
    }

    private List<? extends Holder<Enchantment>> enchantments() {
        return player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements().toList();
    }

    @Override
    public void slotsChanged(Container container) {
        if (container != enchantSlots) return;
        ItemStack item = container.getItem(0);
        List<? extends Holder<Enchantment>> all = enchantments();
        // Offers cycle through every non-curse enchantment that accepts the item, costing 1 to 3
        // levels, unlike the real menu, which picks them at random from a seed and nearby
        // bookshelves.
        List<? extends Holder<Enchantment>> offers = item.isEmpty() || !item.has(DataComponents.ENCHANTABLE)
                || !item.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty() ? List.of()
                : all.stream().filter(h -> !h.is(EnchantmentTags.CURSE) && h.value().canEnchant(item)).toList();
        for (int i = 0; i < 3; i++) {
            if (offers.isEmpty()) {
                costs[i] = 0;
                enchantClue[i] = -1;
                levelClue[i] = -1;
            } else {
                Holder<Enchantment> offer = offers.get(i % offers.size());
                costs[i] = i + 1;
                enchantClue[i] = all.indexOf(offer);
                levelClue[i] = Math.min(i + 1, offer.value().getMaxLevel());
            }
        }
        broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack item = enchantSlots.getItem(0);
        ItemStack currency = enchantSlots.getItem(1);
        int cost = id + 1;
        // Any item counts as currency here, whereas the real menu's second slot accepts only lapis
        // lazuli.
        if (currency.isEmpty() || currency.getCount() < cost) return false;
        if (costs[id] <= 0 || item.isEmpty() || player.experienceLevel < costs[id]) return false;
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(item.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        enchantments.set(enchantments().get(enchantClue[id]), levelClue[id]);
        item.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        player.giveExperienceLevels(-cost);
        currency.shrink(cost);
        if (currency.isEmpty()) enchantSlots.setItem(1, ItemStack.EMPTY);
        enchantSlots.setChanged();
        return true;
    }
}

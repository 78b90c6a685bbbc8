// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    protected ItemCombinerMenu(int containerId, Inventory playerInventory, int inputCount) {
        super(containerId);
        this.player = playerInventory.player;
        this.inputSlots = new SimpleContainer(inputCount) {
            @Override
            public void setChanged() {
                super.setChanged();
                ItemCombinerMenu.this.slotsChanged(this);
            }
        };
        // Inputs sit in a fixed row and no inventory slots are added; the real menu takes its
        // layout from a slot definition and also adds the player's inventory.
        for (int i = 0; i < inputCount; i++) addSlot(new Slot(inputSlots, i, 27 + i * 49, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPickup(Player player) { return ItemCombinerMenu.this.mayPickup(player, hasItem()); }
            @Override public void onTake(Player player, ItemStack stack) { ItemCombinerMenu.this.onTake(player, stack); }
        });
    }

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }
}

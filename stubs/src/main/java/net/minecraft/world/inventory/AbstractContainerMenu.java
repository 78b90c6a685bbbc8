// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    private final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(int containerId) { }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot getSlot(int slotId) { return slots.get(slotId); }

    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    /**
     * Does nothing here; Minecraft sends changed slots and data to the menu's listeners.
     */
    public void broadcastChanges() { }

    public void slotsChanged(Container container) { broadcastChanges(); }

    public boolean clickMenuButton(Player player, int id) { return false; }
}

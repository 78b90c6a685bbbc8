// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Starts motionless; Minecraft gives a dropped item a small random initial motion.
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    protected double getDefaultGravity() { return 0.04; }

    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Minecraft exempts an age of -32768 from despawning; this stub ages every item.
        if (++age >= 6000) discard();
    }

    public void playerTouch(Player player) {
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (pickupDelay == 0 && player.getInventory().add(stack) && stack.isEmpty()) {
            discard();
            stack.setCount(count);
        }
    }
}

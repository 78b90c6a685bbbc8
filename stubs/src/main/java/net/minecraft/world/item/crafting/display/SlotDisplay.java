// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() { }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) { this(BuiltInRegistries.ITEM.wrapAsHolder(item)); }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
    }
}

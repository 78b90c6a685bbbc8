// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemStack;

public record UseRemainder(ItemStack convertInto) {
    @Override
    public boolean equals(Object o) {
        return o instanceof UseRemainder u && ItemStack.matches(convertInto, u.convertInto);
    }

    @Override
    public int hashCode() {
        return convertInto.getItem().hashCode() * 31 + convertInto.getCount();
    }
}

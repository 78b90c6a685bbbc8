// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
// Real type of hiddenComponents is java.util.SequencedSet (Java 21); the Java 17 stand-in uses Set (a LinkedHashSet).
package net.minecraft.world.item.component;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.component.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());

    public TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
        this.hideTooltip = hideTooltip;
        this.hiddenComponents = Collections.unmodifiableSet(new LinkedHashSet<>(hiddenComponents));
    }

    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        if (hiddenComponents.contains(type) == hidden) return this;
        Set<DataComponentType<?>> s = new LinkedHashSet<>(hiddenComponents);
        if (hidden) s.add(type);
        else s.remove(type);
        return new TooltipDisplay(hideTooltip, s);
    }

    public boolean shows(DataComponentType<?> type) {
        return !hideTooltip && !hiddenComponents.contains(type);
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Map<Identifier, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    public AttributeModifier getModifier(Identifier id) {
        return modifierById.get(id);
    }

    private void add(AttributeModifier m, boolean replace) {
        if (!replace && modifierById.containsKey(m.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifierById.put(m.id(), m);
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier m) {
        add(m, false);
    }

    public void addPermanentModifier(AttributeModifier m) {
        add(m, false);
        permanentModifiers.put(m.id(), m);
    }

    public boolean removeModifier(Identifier id) {
        permanentModifiers.remove(id);
        if (modifierById.remove(id) == null) return false;
        onDirty.accept(this);
        return true;
    }

    /**
     * Recomputed on every call, whereas Minecraft caches the value until a change marks it dirty;
     * the results match.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifierById.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        double v = base;
        for (AttributeModifier m : modifierById.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) v += base * m.amount();
        for (AttributeModifier m : modifierById.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) v *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(v);
    }

}

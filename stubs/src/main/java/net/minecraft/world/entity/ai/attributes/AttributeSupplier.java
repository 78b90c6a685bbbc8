// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> instances;

    AttributeSupplier(Map<Holder<Attribute>, Double> instances) {
        this.instances = instances;
    }

    public static AttributeSupplier.Builder builder() {
        return new Builder();
    }

    private double base(Holder<Attribute> attribute) {
        Double d = instances.get(attribute);
        if (d == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return d;
    }

    public double getValue(Holder<Attribute> attribute) {
        return attribute.value().sanitizeValue(base(attribute));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        if (!hasAttribute(attribute)) return null;
        AttributeInstance i = new AttributeInstance(attribute, onDirty);
        i.setBaseValue(base(attribute));
        return i;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> builder = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            builder.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(new LinkedHashMap<>(builder));
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    Holder.Kind kind();

    default boolean is(Holder<T> other) {
        return equals(other) || unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey());
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        public boolean is(Identifier id) { return false; }
        public boolean is(ResourceKey<T> key) { return false; }
        public boolean is(TagKey<T> tag) { return false; }
        public Stream<TagKey<T>> tags() { return Stream.of(); }
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        public Holder.Kind kind() { return Holder.Kind.DIRECT; }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Tags start as an empty set, so is(TagKey) answers false and tags() is empty before any
         * tags are added, while the game's Reference throws an IllegalStateException when asked
         * for tags that were never bound.
         */
        Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(Identifier id) {
            return key.identifier().equals(id);
        }

        @Override
        public boolean is(ResourceKey<T> k) {
            return key.equals(k);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public Holder.Kind kind() {
            return Holder.Kind.REFERENCE;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    Holder<T> get(int index);

    Optional<TagKey<T>> unwrapKey();

    default boolean isBound() {
        return true;
    }

    @SafeVarargs
    static <T> HolderSet.Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet.Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    static <T> HolderSet.Direct<T> empty() {
        return new Direct<>(List.of());
    }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        public Stream<Holder<T>> stream() { return contents().stream(); }
        public int size() { return contents().size(); }
        public Holder<T> get(int index) { return contents().get(index); }
        public Iterator<Holder<T>> iterator() { return contents().iterator(); }

        public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents()) if (h.equals(holder) || h.is(holder)) return true;
            return false;
        }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        protected List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

        @Override
        public boolean equals(Object o) {
            return o instanceof Direct<?> d && contents.equals(d.contents);
        }

        @Override
        public int hashCode() {
            return contents.hashCode();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();
        boolean bound;

        Named(TagKey<T> key) {
            this.key = key;
        }

        void bind(List<Holder<T>> holders) {
            contents = List.copyOf(new ArrayList<>(holders));
            bound = true;
        }

        public TagKey<T> key() { return key; }
        /**
         * Before bind is called this gives an empty list, so an unbound tag reads as empty;
         * Minecraft's named set throws IllegalStateException when an unbound tag's contents are
         * read.
         */
        protected List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        public boolean isBound() { return bound; }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}

// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag t) {
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    public Optional<String> getString(int i) {
        return i >= 0 && i < size() ? get(i).asString() : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < size() ? get(i).asCompound() : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int i) {
        return getCompound(i).orElseGet(CompoundTag::new);
    }

    @Override
    public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : list) t.add(e.copy());
        return t;
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }
}

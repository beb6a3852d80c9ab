package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Stand-in for Minecraft's list tag. */
public final class ListTag extends ArrayList<Tag> implements Tag {
    /** The compound at the index, or a new empty one when it is out of range or not a compound. */
    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The number at the index as an int, or the fallback when it is out of range or not a number. */
    public int getIntOr(int index, int fallback) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}

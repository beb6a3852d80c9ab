package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Stand-in for Minecraft's writer of saved data into a compound tag. */
public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag());
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return value -> list.add(toTag(codec.encode(value)));
    }

    /** Turns a codec's plain data into a tag. */
    static Tag toTag(Object data) {
        if (data instanceof String s) return new StringTag(s);
        if (data instanceof Long l) return new NumericTag(l, 'L');
        if (data instanceof Integer i) return new NumericTag(i, 'i');
        if (data instanceof Boolean b) return new NumericTag((byte) (b ? 1 : 0), 'b');
        if (data instanceof Number n) return new NumericTag(n.doubleValue(), 'd');
        if (data instanceof List<?> items) {
            ListTag list = new ListTag();
            for (Object item : items) list.add(toTag(item));
            return list;
        }
        if (data instanceof Map<?, ?> map) {
            CompoundTag compound = new CompoundTag();
            map.forEach((k, v) -> compound.put(String.valueOf(k), toTag(v)));
            return compound;
        }
        throw new IllegalArgumentException("Cannot save " + data);
    }

    public CompoundTag buildResult() {
        return tag;
    }
}

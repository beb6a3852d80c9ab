package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's tag format of the serialization library: strings become string tags,
 * numbers number tags of their own kind (a boolean a byte), lists list tags and maps compounds.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag fromPlain(Object plain) {
        if (plain instanceof String s) return new StringTag(s);
        if (plain instanceof Boolean b) return new NumericTag((byte) (b ? 1 : 0), 'b');
        if (plain instanceof Byte b) return new NumericTag(b, 'b');
        if (plain instanceof Short s) return new NumericTag(s, 's');
        if (plain instanceof Integer i) return new NumericTag(i, 'i');
        if (plain instanceof Long l) return new NumericTag(l, 'L');
        if (plain instanceof Float f) return new NumericTag(f, 'f');
        if (plain instanceof Number n) return new NumericTag(n.doubleValue(), 'd');
        // Only int arrays become typed array tags in this stub; a byte[] or long[] is refused,
        // whereas Minecraft's NbtOps can also build byte and long array tags.
        if (plain instanceof int[] values) return new IntArrayTag(values.clone());
        if (plain instanceof List<?> items) {
            ListTag list = new ListTag();
            for (Object item : items) list.add(fromPlain(item));
            return list;
        }
        if (plain instanceof Map<?, ?> map) {
            CompoundTag compound = new CompoundTag();
            map.forEach((k, v) -> compound.put(String.valueOf(k), fromPlain(v)));
            return compound;
        }
        throw new IllegalArgumentException("Not plain data: " + plain);
    }

    /** Typed arrays read as lists of their numbers. */
    @Override
    public Object toPlain(Tag value) {
        return switch (value) {
            case StringTag s -> s.value();
            case NumericTag n -> n.value();
            case IntArrayTag a -> {
                List<Object> items = new ArrayList<>();
                for (int i : a.value()) items.add(i);
                yield items;
            }
            case ByteArrayTag a -> {
                List<Object> items = new ArrayList<>();
                for (byte b : a.value()) items.add(b);
                yield items;
            }
            case LongArrayTag a -> {
                List<Object> items = new ArrayList<>();
                for (long l : a.value()) items.add(l);
                yield items;
            }
            case ListTag list -> {
                List<Object> items = new ArrayList<>();
                for (Tag item : list) items.add(toPlain(item));
                yield items;
            }
            case CompoundTag compound -> {
                Map<String, Object> map = new LinkedHashMap<>();
                for (String key : compound.keySet()) map.put(key, toPlain(compound.get(key)));
                yield map;
            }
        };
    }
}

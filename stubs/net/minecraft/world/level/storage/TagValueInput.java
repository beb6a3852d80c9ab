/*
 * Reads a compound tag much as the game does, but create drops the problem reporter and the
 * registries, so unreadable values and list entries vanish silently instead of being reported, and
 * codecs decode without any registry context.
 */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Stand-in for Minecraft's reader of saved data from a compound tag. */
public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.get(key) instanceof NumericTag n ? n.value().longValue() : fallback;
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.get(key) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.get(key) instanceof NumericTag n ? n.value().byteValue() != 0 : fallback;
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return tag.getIntArray(key);
    }

    /** Data the codec cannot read counts as absent. */
    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        try {
            return Optional.ofNullable(codec.decode(fromTag(value)));
        } catch (RuntimeException unreadable) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.get(key) instanceof CompoundTag compound ? Optional.of(new TagValueInput(compound)) : Optional.empty();
    }

    /** Entries the codec cannot read are skipped. */
    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        if (!(tag.get(key) instanceof ListTag list)) return Optional.empty();
        return Optional.of(() -> list.stream().<T>mapMulti((entry, out) -> {
            try {
                out.accept(codec.decode(fromTag(entry)));
            } catch (RuntimeException unreadable) {
                // skipped, as the game skips entries of the wrong form
            }
        }));
    }

    /** Turns a tag into a codec's plain data. */
    static Object fromTag(Tag tag) {
        return NbtOps.INSTANCE.toPlain(tag);
    }
}

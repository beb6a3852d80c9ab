package net.minecraft.nbt;

/** Stand-in for Minecraft's saved-data tag; {@code toString} gives its text form. */
public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, IntArrayTag, ByteArrayTag, LongArrayTag {
    Tag copy();
}

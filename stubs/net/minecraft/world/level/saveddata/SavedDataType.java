package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's kind of saved data: its id, how to make it fresh and its codec.
 * The data fixer type is not used here (callers pass null).
 */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, @Nullable Object dataFixType) {
}

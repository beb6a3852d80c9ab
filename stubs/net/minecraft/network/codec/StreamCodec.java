package net.minecraft.network.codec;

/** Stand-in for Minecraft's stream codec: writes a value into a buffer and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}

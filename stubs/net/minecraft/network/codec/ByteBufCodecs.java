package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;

/** Stand-in for Minecraft's basic stream codecs. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf buffer) { return VarInt.read(buffer); }
        @Override public void encode(ByteBuf buffer, Integer value) { VarInt.write(buffer, value); }
    };
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(ByteBuf buffer) { return buffer.readBoolean(); }
        @Override public void encode(ByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };
    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override public Float decode(ByteBuf buffer) { return buffer.readFloat(); }
        @Override public void encode(ByteBuf buffer, Float value) { buffer.writeFloat(value); }
    };

    private ByteBufCodecs() {}

    /** Lists of any length: the count as a VarInt, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** Lists of at most {@code maxSize} elements; longer ones are refused both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        // Oversized lists fail with IllegalArgumentException both ways in this stub, unlike
        // Minecraft, which throws Netty's DecoderException when reading and EncoderException when
        // writing.
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VarInt.read(buffer);
                if (size < 0 || size > maxSize) throw new IllegalArgumentException("List of " + size + " elements, max " + maxSize);
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(element.decode(buffer));
                return list;
            }

            @Override
            public void encode(B buffer, List<V> list) {
                if (list.size() > maxSize) throw new IllegalArgumentException("List of " + list.size() + " elements, max " + maxSize);
                VarInt.write(buffer, list.size());
                for (V value : list) element.encode(buffer, value);
            }
        };
    }

    /** A codec's plain data sent as typed binary. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // The plain data goes out in this stub's own kind-tagged binary and the buffer's
        // registries are never used, unlike Minecraft, which encodes the value to an NBT tag with
        // registry-aware ops and writes that tag.
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                return codec.decode(readPlain(buffer));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {
                writePlain(buffer, codec.encode(value));
            }
        };
    }

    private static void writePlain(ByteBuf buffer, Object data) {
        switch (data) {
            case null -> buffer.writeByte(0);
            case String s -> {
                buffer.writeByte(1);
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                VarInt.write(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
            case Boolean b -> buffer.writeByte(2).writeBoolean(b);
            case Byte b -> buffer.writeByte(3).writeByte(b);
            case Short s -> buffer.writeByte(4).writeShort(s);
            case Integer i -> buffer.writeByte(5).writeInt(i);
            case Long l -> buffer.writeByte(6).writeLong(l);
            case Float f -> buffer.writeByte(7).writeFloat(f);
            case Number n -> buffer.writeByte(8).writeDouble(n.doubleValue());
            case List<?> list -> {
                buffer.writeByte(9);
                VarInt.write(buffer, list.size());
                for (Object item : list) writePlain(buffer, item);
            }
            case Map<?, ?> map -> {
                buffer.writeByte(10);
                VarInt.write(buffer, map.size());
                map.forEach((k, v) -> {
                    writePlain(buffer, String.valueOf(k));
                    writePlain(buffer, v);
                });
            }
            default -> throw new IllegalArgumentException("Not plain data: " + data);
        }
    }

    private static Object readPlain(ByteBuf buffer) {
        int kind = buffer.readByte();
        return switch (kind) {
            case 0 -> null;
            case 1 -> {
                byte[] bytes = new byte[VarInt.read(buffer)];
                buffer.readBytes(bytes);
                yield new String(bytes, StandardCharsets.UTF_8);
            }
            case 2 -> buffer.readBoolean();
            case 3 -> buffer.readByte();
            case 4 -> buffer.readShort();
            case 5 -> buffer.readInt();
            case 6 -> buffer.readLong();
            case 7 -> buffer.readFloat();
            case 8 -> buffer.readDouble();
            case 9 -> {
                int size = VarInt.read(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(readPlain(buffer));
                yield list;
            }
            case 10 -> {
                int size = VarInt.read(buffer);
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) map.put((String) readPlain(buffer), readPlain(buffer));
                yield map;
            }
            default -> throw new IllegalArgumentException("Unknown data kind " + kind);
        };
    }
}

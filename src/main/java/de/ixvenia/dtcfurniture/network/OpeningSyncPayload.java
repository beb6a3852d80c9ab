/*
 * Batches the opening values of several block positions into one packet. Each Entry is written as
 * a position followed by a variable-length int, and the outer codec writes the number of entries
 * before them.
 */
package de.ixvenia.dtcfurniture.network;

import de.ixvenia.dtcfurniture.DtcFurniture;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: a batch of vanilla opening values, one per block
 * position.
 */
public record OpeningSyncPayload(List<Entry> entries)
        implements CustomPacketPayload
{
    /**
     * Opening value of one block. It is sent as VAR_INT, so a negative value costs five bytes.
     */
    public record Entry(BlockPos pos, int value)
    {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, Entry::pos,
                        ByteBufCodecs.VAR_INT, Entry::value,
                        Entry::new);
    }

    public static final Type<OpeningSyncPayload> TYPE =
            new Type<>(DtcFurniture.id("opening_sync"));

    /**
     * list() wraps the entry codec so that the length goes first and the entries follow in order.
     * An empty list encodes as a lone zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpeningSyncPayload>
            CODEC = StreamCodec.composite(
                    Entry.CODEC.apply(ByteBufCodecs.list()),
                    OpeningSyncPayload::entries,
                    OpeningSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}

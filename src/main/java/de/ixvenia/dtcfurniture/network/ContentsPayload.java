/*
 * Wire form of a contents view of one part of a block. The codec writes position, part index,
 * shown flag, start offset and the item list in that fixed order, and rebuilds the record through
 * its canonical constructor when reading.
 */
package de.ixvenia.dtcfurniture.network;

import de.ixvenia.dtcfurniture.DtcFurniture;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Server → client: the contents view of one part of the block at
 * {@code pos}, starting at offset {@code from}.
 */
public record ContentsPayload(BlockPos pos, int part, boolean shown, int from,
                              List<ItemStack> stacks) implements CustomPacketPayload
{
    public static final Type<ContentsPayload> TYPE =
            new Type<>(DtcFurniture.id("contents"));

    /**
     * The composite's pairs must follow the constructor's parameter order. VAR_INT keeps part and
     * offset values below 128 to one byte each. The optional list codec also carries empty stacks,
     * so empty slots keep their place in the list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContentsPayload>
            CODEC = StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ContentsPayload::pos,
                    ByteBufCodecs.VAR_INT, ContentsPayload::part,
                    ByteBufCodecs.BOOL, ContentsPayload::shown,
                    ByteBufCodecs.VAR_INT, ContentsPayload::from,
                    ItemStack.OPTIONAL_LIST_STREAM_CODEC,
                    ContentsPayload::stacks,
                    ContentsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}

/*
 * Asks the server to move one item from a part's contents into the player's inventory. The codec
 * sends position, part and slot in that order, and handle passes them to ContentsService.take,
 * which does all further work.
 */
package de.ixvenia.dtcfurniture.network;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.contents.ContentsService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: take the item at {@code slot} of a part's contents into
 * the player's inventory.
 */
public record TakeItemPayload(BlockPos pos, int part, int slot)
        implements CustomPacketPayload
{
    public static final Type<TakeItemPayload> TYPE =
            new Type<>(DtcFurniture.id("take_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TakeItemPayload>
            CODEC = StreamCodec.composite(
                    BlockPos.STREAM_CODEC, TakeItemPayload::pos,
                    ByteBufCodecs.VAR_INT, TakeItemPayload::part,
                    ByteBufCodecs.VAR_INT, TakeItemPayload::slot,
                    TakeItemPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    /**
     * Runs once for each received packet. When the context's player is not a ServerPlayer, nothing
     * happens and the packet is dropped.
     */
    public static void handle(TakeItemPayload payload, IPayloadContext context)
    {
        // Position, part and slot go through exactly as the client sent them. No range or reach
        // check happens at this point.
        if (context.player() instanceof ServerPlayer player)
            ContentsService.take(player, payload.pos(), payload.part(),
                    payload.slot());
    }
}

/*
 * Carries one furniture part's item stacks from the server to a client, where handle stores them
 * in ContentsCache under the block position and part index; ContentsService sends an empty list
 * when a part's contents should be hidden.
 */
package de.ixvenia.dtcdecor.furniture;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcdecor.DtcDecor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** Server to viewers: one container part's stacks, shown in its open box volume. */
public record ContentsPayload(BlockPos pos, int part, List<ItemStack> stacks) implements CustomPacketPayload {

    public static final Type<ContentsPayload> TYPE = new Type<>(DtcDecor.id("contents"));

    /**
     * Encodes the position, the part index as a var-int, then at most 54 optional stacks, so empty
     * slots keep their place and slot indices line up with the sender's list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContentsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ContentsPayload::pos,
            ByteBufCodecs.VAR_INT, ContentsPayload::part,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(54)), ContentsPayload::stacks,
            ContentsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ContentsPayload payload, IPayloadContext context) {
        ContentsCache.put(payload.pos, payload.part, payload.stacks);
    }
}

/*
 * Network packet that carries one part's stack list for a block position from server to client;
 * `handle` passes it straight into `ContentsCache.put`. The codec writes the position, the part as
 * a var-int, and the stacks with the optional-stack codec. Empty stacks therefore survive
 * transport and keep their index, which the layout uses as the slot number. Lists are limited to
 * 54 entries by the list codec.
 */
package de.ixvenia.dtcruinwerk.contents;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Server -> Client: Inhalte einer Flaeche. Leere {@link #stacks} entfernen den Eintrag beim Client.
 */
public record ContentsPayload(BlockPos pos, int part, List<ItemStack> stacks) implements CustomPacketPayload {

    /**
     * Also used by the server to test whether a client's connection knows this channel before
     * sending.
     */
    public static final Type<ContentsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("b7_ruins", "contents"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ContentsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ContentsPayload::pos,
            ByteBufCodecs.VAR_INT, ContentsPayload::part,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(54)), ContentsPayload::stacks,
            ContentsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The context is not used; an empty stack list removes the client entry.
     */
    public static void handle(ContentsPayload p, IPayloadContext context) {
        ContentsCache.put(p.pos, p.part, p.stacks);
    }
}

/*
 * Record carrying only a sign position from server to client, sent when a sign is not editable so
 * the client shows it read-only; the codec writes and reads just the block position.
 */
package de.calsator.deko.sign;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: open the read-only view of a sign. */
public record OpenSignReaderPayload(BlockPos pos) implements CustomPacketPayload {

	/**
	 * Its own identifier keeps it apart from the editor payload, so each reaches its own client
	 * handler.
	 */
	public static final Type<OpenSignReaderPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath(DekoSigns.ID, "sign_reader"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenSignReaderPayload> STREAM_CODEC =
			new StreamCodec<>() {
				@Override
				public OpenSignReaderPayload decode(RegistryFriendlyByteBuf buffer) {
					return new OpenSignReaderPayload(buffer.readBlockPos());
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, OpenSignReaderPayload payload) {
					buffer.writeBlockPos(payload.pos);
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

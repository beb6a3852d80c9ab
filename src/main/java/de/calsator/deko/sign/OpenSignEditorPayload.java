/*
 * Record carrying a sign position and its current text from server to client; the codec writes the
 * position, then the text, and reads them back in that order.
 */
package de.calsator.deko.sign;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: open the sign editor with the sign's current text. */
public record OpenSignEditorPayload(BlockPos pos, String text) implements CustomPacketPayload {

	public static final Type<OpenSignEditorPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath(DekoSigns.ID, "sign_editor"));

	/**
	 * Encode and decode share the same 512-character limit on the text, so both sides agree on
	 * what fits.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenSignEditorPayload> STREAM_CODEC =
			new StreamCodec<>() {
				@Override
				public OpenSignEditorPayload decode(RegistryFriendlyByteBuf buffer) {
					return new OpenSignEditorPayload(buffer.readBlockPos(), buffer.readUtf(512));
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, OpenSignEditorPayload payload) {
					buffer.writeBlockPos(payload.pos);
					buffer.writeUtf(payload.text, 512);
				}
			};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

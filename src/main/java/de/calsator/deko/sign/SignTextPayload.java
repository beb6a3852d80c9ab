/*
 * Defines a custom network payload that pairs a block position with freeform sign text. It is
 * registered under a fixed type id and written as the position followed by a length-limited UTF
 * string.
 */
package de.calsator.deko.sign;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload carrying a sign's position and its freeform text. */
public record SignTextPayload(BlockPos pos, String text) implements CustomPacketPayload {
    public static final Type<SignTextPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("b7_decor", "sign_text"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SignTextPayload> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, SignTextPayload>() {
        @Override public SignTextPayload decode(RegistryFriendlyByteBuf buf) {
            // Both directions use the same 512 limit. readUtf rejects longer incoming strings and
            // writeUtf fails on longer outgoing text, so text must be trimmed before sending.
            return new SignTextPayload(buf.readBlockPos(), buf.readUtf(512));
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, SignTextPayload p) {
            buf.writeBlockPos(p.pos);
            buf.writeUtf(p.text, 512);
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

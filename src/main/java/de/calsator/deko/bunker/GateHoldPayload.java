/*
 * Carries a gate-hold start or finish to the server as a custom payload, named by TYPE and written
 * by STREAM_CODEC as a block position followed by one boolean.
 */
package de.calsator.deko.bunker;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-bound report of a gate hold: the player starts ({@code complete == false}) or finishes
 * ({@code complete == true}) holding on the door at {@code pos}.
 */
public record GateHoldPayload(BlockPos pos, boolean complete) implements CustomPacketPayload {
    /**
     * type() returns this single instance, so every payload of this record shares one identifier.
     */
    public static final CustomPacketPayload.Type<GateHoldPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("b7_furniture", "gate_hold"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GateHoldPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GateHoldPayload decode(RegistryFriendlyByteBuf buffer) {
            // Reads in the same order encode writes: position first, then the flag; reordering one
            // side alone would misread every packet.
            return new GateHoldPayload(buffer.readBlockPos(), buffer.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, GateHoldPayload payload) {
            buffer.writeBlockPos(payload.pos);
            buffer.writeBoolean(payload.complete);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Holds a sign block's inscription as two strings, a lookup key and freeform text, where an empty
 * key means the text can be edited. The setters turn null into an empty string and mark the entity
 * dirty. On the server they also push a block update, so clients get the new values. Those values
 * travel in the update tag and data packet, which are built from the same fields that saving
 * writes.
 */
package de.calsator.deko.sign;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Stores either a lookup {@code key} or a freeform, editable {@code text}.
 */
public final class SignBlockEntity extends BlockEntity {
    /**
     * NBT field names. A value is written only when it is non-empty, so a missing field loads back
     * as the empty string.
     */
    private static final String KEY = "key";
    private static final String TEXT = "text";

    // transient client-side layout cache
    public transient Object clientLayout;
    public transient String clientLayoutText;
    public transient SignKind clientLayoutKind;

    /**
     * An empty string stands for no value. Null is never stored, because both setters and
     * loadAdditional turn missing input into an empty string.
     */
    private String key = "";
    private String text = "";

    public SignBlockEntity(BlockPos pos, BlockState state) { super(DekoSigns.SIGN.get(), pos, state); }

    public String key() { return key; }
    public String text() { return text; }
    public boolean hasKey() { return !key.isEmpty(); }
    public boolean editable() { return key.isEmpty(); }

    public void setKey(String newKey) {
        this.key = newKey == null ? "" : newKey;
        syncChanged();
    }

    public void setText(String newText) {
        this.text = newText == null ? "" : newText;
        // Non-empty text wins over a key, so hasKey() becomes false and editable() becomes true.
        // An empty text leaves any key as it is, and setKey never clears the text.
        if (!this.text.isEmpty()) this.key = "";
        syncChanged();
    }

    public SignKind kind() {
        // Falls back to BOARD when the current block is not a SignBase, so callers always get a
        // kind.
        return getBlockState().getBlock() instanceof SignBase sb ? sb.kind() : SignKind.BOARD;
    }

    private void syncChanged() {
        setChanged();
        Level l = this.level;
        // Only the server sends the update. The old and new state are the same object, and
        // UPDATE_CLIENTS makes tracking clients receive the data packet from getUpdatePacket,
        // which carries the tag from saveCustomOnly.
        if (l != null && !l.isClientSide()) l.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!key.isEmpty()) output.putString(KEY, key);
        if (!text.isEmpty()) output.putString(TEXT, text);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.key = input.getStringOr(KEY, "");
        this.text = input.getStringOr(TEXT, "");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveCustomOnly(provider); }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}

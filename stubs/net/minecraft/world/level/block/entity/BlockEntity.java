package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's block entity: data kept at a block, saved and sent to clients as tags. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected @Nullable Level level;
    protected boolean remove;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Called once the block entity is in a loaded level. */
    public void onLoad() {
    }

    /** Called when the chunk holding the block entity unloads. */
    public void onChunkUnloaded() {
    }

    /** Called on the server before the block entity's block is removed (not when moved by a piston). */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Marks the data as changed so that it is saved. */
    public void setChanged() {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    /** Only the block entity's own data. */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    /** The own data with the type id and the position. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag.merge(saveCustomOnly(registries));
    }

    /**
     * Makes the block entity a saved tag describes ({@code id} names its type, aliases apply) and
     * loads its data; null when the type is unknown or does not fit the block.
     */
    public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type;
        try {
            String id = tag.getStringOr("id", "");
            type = id.isEmpty() ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse(id));
        } catch (RuntimeException badId) {
            return null;
        }
        if (type == null || !type.isValid(state)) return null;
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
        return blockEntity;
    }

    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** The data sent to clients when the block first reaches them. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet sent to clients when the block entity changed; null sends none. */
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Reads the update tag on the client. */
    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    /** Reads the data of an update packet on the client. */
    public void onDataPacket(Connection connection, ValueInput input) {
        loadWithComponents(input);
    }
}

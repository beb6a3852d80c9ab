/*
 * Base block entity for a power source that registers itself with the per-level PowerTicker, and
 * on the client also with PowerClientNodes, when it loads, and unregisters when it is removed. The
 * connection set and the overloaded flag are the node state behind the PowerNode accessors. The
 * flag is persisted through readNodeNbt and writeNodeNbt, which loadAdditional and saveAdditional
 * call after the base BlockEntity data. Changing the flag marks the entity dirty and pushes an
 * update to tracking clients, whose update tag carries this entity's saved data. Circuit teardown
 * runs only from preRemoveSideEffects on the server.
 */
package de.ixvenia.dtcfurniture.api.power;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Convenience base for a block entity that is a power source node. It keeps {@link PowerTicker} and
 * {@link PowerClientNodes} informed of its lifecycle and persists the overloaded flag.
 */
public abstract class PowerSourceBlockEntity extends BlockEntity implements PowerSource {
    protected static final String TAG_OVERLOADED = "Overloaded";

    /**
     * getNodeConnections returns this set itself, so callers that change the returned set change
     * this node's links.
     */
    protected final Set<PowerLink> connections = new HashSet<>();
    protected boolean overloaded;

    protected PowerSourceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ---- PowerNode defaults ----------------------------------------------------------------------

    @Override
    public BlockPos getNodePosition() {
        return this.worldPosition;
    }

    @Override
    public Level getNodeLevel() {
        return this.level;
    }

    @Override
    public BlockEntity getNodeOwner() {
        return this;
    }

    @Override
    public Set<PowerLink> getNodeConnections() {
        return this.connections;
    }

    // ---- PowerSource defaults --------------------------------------------------------------------

    @Override
    public void setNodeOverloaded(boolean overloaded) {
        // The guard skips the save mark and the client sync when the value does not change.
        if (this.overloaded != overloaded) {
            this.overloaded = overloaded;
            this.setChanged();
            this.syncDataToTrackingClients();
        }
    }

    @Override
    public boolean isNodeOverloaded() {
        return this.overloaded;
    }

    @Override
    public void readNodeNbt(ValueInput input) {
        PowerSource.super.readNodeNbt(input);
        // A missing tag reads as false, so data saved without the flag loads as not overloaded.
        this.overloaded = input.getBooleanOr(TAG_OVERLOADED, false);
    }

    @Override
    public void writeNodeNbt(ValueOutput output) {
        PowerSource.super.writeNodeNbt(output);
        output.putBoolean(TAG_OVERLOADED, this.overloaded);
    }

    // ---- BlockEntity plumbing --------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The base data is read first, then the node data, matching the write order in
        // saveAdditional.
        this.readNodeNbt(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        this.writeNodeNbt(output);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The level can be null here, and both registries are keyed by level, so nothing is
        // registered without one.
        if (this.level != null) {
            // PowerTicker keys nodes by their immutable position, so a reload at the same position
            // replaces the earlier entry instead of adding a second one.
            PowerTicker.get(this.level).add(this);
            if (this.level.isClientSide()) {
                PowerClientNodes.add(this);
            }
        }
    }

    @Override
    public void setRemoved() {
        if (this.level != null) {
            // PowerTicker drops the entry only if it still refers to this instance, so removing a
            // stale entity does not unregister a newer one at the same position.
            PowerTicker.get(this.level).remove(this);
            if (this.level.isClientSide()) {
                PowerClientNodes.remove(this);
            }
        }
        super.setRemoved();
    }

    /**
     * Server side, tears down this node's circuit when the block itself is removed. {@link #setRemoved}
     * stays free of such side effects, since it also runs when the block entity is only unloaded.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level != null && !this.level.isClientSide()) {
            this.onNodeDestroyed();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public void onChunkUnloaded() {
        // Only the client list is cleared on chunk unload; the PowerTicker entry stays, and the
        // ticker prunes it once the owner reports isRemoved.
        if (this.level != null && this.level.isClientSide()) {
            PowerClientNodes.remove(this);
        }
        super.onChunkUnloaded();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, which is why the overloaded flag reaches
        // clients after setNodeOverloaded.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveCustomOnly(registries);
    }
}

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block-entity base for a powered-furniture module so it can participate
 * in the power network. Implements the connection set, the per-tick receive
 * flag, the NBT persistence, {@link PowerTicker} registration, and
 * {@code POWERED} property syncing — subclasses implement the actual work done
 * while powered.
 */
public abstract class PowerModuleBlockEntity extends BlockEntity implements PowerModule {
    /** Endpoints this module has a link to. */
    protected final Set<PowerLink> connections = new HashSet<>();

    /** Source positions feeding this module (filled by the generator each tick). */
    protected final Set<BlockPos> powerSources = new HashSet<>();

    /** Did a generator reach this module this tick? (reset per tick). */
    protected boolean receivingPower;

    protected PowerModuleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ---- PowerNode identity ----

    @Override
    public BlockPos getNodePosition() {
        return worldPosition;
    }

    @Override
    public Level getNodeLevel() {
        return level;
    }

    @Override
    public BlockEntity getNodeOwner() {
        return this;
    }

    @Override
    public Set<PowerLink> getNodeConnections() {
        return connections;
    }

    @Override
    public Set<BlockPos> getPowerSources() {
        return powerSources;
    }

    // ---- per-tick receive flag (set by PowerSource.earlyNodeTick) ----

    @Override
    public void setNodeReceivingPower(boolean receiving) {
        this.receivingPower = receiving;
    }

    @Override
    public boolean isNodeReceivingPower() {
        return receivingPower;
    }

    // ---- POWERED property mirror ----

    @Override
    public boolean isNodePowered() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);
    }

    @Override
    public void setNodePowered(boolean powered) {
        // Block-state writes are server-only, and a removed entity must not put a state back into
        // the world.
        if (level == null || level.isClientSide() || isRemoved()) return;
        BlockState state = getBlockState();
        // Writes only on a change, so a steady state triggers no block updates each tick. Without
        // a POWERED property this does nothing and isNodePowered stays false.
        if (state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED) != powered) {
            level.setBlock(worldPosition,
                    state.setValue(BlockStateProperties.POWERED, powered), Block.UPDATE_ALL);
        }
    }

    // ---- lifecycle ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        readNodeNbt(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        writeNodeNbt(output);
    }

    /** Register with the tick driver and, client-side, the client index. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null) {
            // Registered with the ticker on both sides; only the client also keeps an index entry.
            PowerTicker.get(level).add(this);
            if (level.isClientSide()) PowerClientNodes.add(this);
        }
    }

    /**
     * Unregister from the tick driver and, client-side, the client index.
     */
    @Override
    public void setRemoved() {
        if (level != null) {
            // Mirrors onLoad: the ticker entry is dropped on both sides, the index entry only on
            // the client.
            PowerTicker.get(level).remove(this);
            if (level.isClientSide()) PowerClientNodes.remove(this);
        }
        super.setRemoved();
    }

    /**
     * Client-side, drop the index entry when the chunk unloads.
     */
    @Override
    public void onChunkUnloaded() {
        // Only the client index entry is dropped here. The ticker entry and the links are left as
        // they are, so unloading removes no link.
        if (level != null && level.isClientSide()) {
            PowerClientNodes.remove(this);
        }
        super.onChunkUnloaded();
    }

    /** Prune remaining links when the block is removed on the server. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Server-only. Removes the links on this side and on each loaded peer, so those peers do
        // not keep a link to a block that is gone.
        if (level != null && !level.isClientSide()) {
            onNodeDestroyed();
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ---- sync ----

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sent when syncDataToTrackingClients calls sendBlockUpdated, and carries the update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the same save path as disk, so clients receive the connection list and the saved
        // node position.
        return this.saveCustomOnly(registries);
    }

}

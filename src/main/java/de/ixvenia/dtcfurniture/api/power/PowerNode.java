package de.ixvenia.dtcfurniture.api.power;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Anything participating in the power-link network: generators, modules, and
 * any third-party block entity that opts in. Add-ons extend this.
 *
 * <p>Inter-node connections use the wrench. This interface only handles data.
 */
public interface PowerNode {

    /** Compound tag key for the persisted connection list. */
    String TAG_CONNECTIONS = "Connections";

    /** Compound tag key for the absolute world-position the NBT was saved with. */
    String TAG_NODE_POS = "NodePos";

    /** World position of the node. Must stay stable for the BE's lifetime. */
    BlockPos getNodePosition();

    /** Level the node lives in. Same lifetime constraint as {@link #getNodePosition()}. */
    Level getNodeLevel();

    /**
     * The BE that owns this node (often {@code this}, sometimes an inner BE).
     * {@code setChanged()} and {@link #syncDataToTrackingClients()} are routed
     * here so connection edits flip the host BE's dirty flag and reach trackers.
     */
    BlockEntity getNodeOwner();

    /** Click-area in local-block coordinates ({@code 0..1}). */
    AABB getNodeInteractBox();

    boolean isSourceNode();

    boolean isNodePowered();

    void setNodePowered(boolean powered);

    Set<PowerLink> getNodeConnections();

    void setNodeReceivingPower(boolean receivingPower);

    boolean isNodeReceivingPower();

    /**
     * Should the generator BFS continue *through* this node? Default true;
     * override to false so the node's far side does not receive power through it.
     */
    default boolean canPowerTraverseNode() {
        return true;
    }

    /**
     * Sources override this with the larger generator limit.
     */
    default int getNodeMaximumConnections() {
        return PowerConfig.maxLinksPerNode();
    }

    /** Has this node hit its connection cap? Gates new connections. */
    default boolean isNodeConnectionLimitReached() {
        // The cap is inclusive: with the default of 6, a node holding 6 links refuses a seventh.
        return getNodeConnections().size() >= getNodeMaximumConnections();
    }

    default boolean isNodeValid() {
        // Fails if the owner was removed, if its chunk is unloaded, or if another block entity now
        // sits at its position.
        BlockEntity owner = getNodeOwner();
        Level level = owner.getLevel();
        return !owner.isRemoved()
                && level != null
                && level.isLoaded(owner.getBlockPos())
                && level.getBlockEntity(owner.getBlockPos()) == owner;
    }

    /**
     * World-space centre of the interact box.
     */
    default Vec3 getNodeAnchor() {
        // With the default module box the anchor is the block centre, pos + 0.5 on each axis.
        AABB box = getNodeInteractBox();
        BlockPos pos = getNodePosition();
        return new Vec3(
                pos.getX() + (box.minX + box.maxX) / 2,
                pos.getY() + (box.minY + box.maxY) / 2,
                pos.getZ() + (box.minZ + box.maxZ) / 2);
    }

    /** Click-area translated to world-space. */
    default AABB getPositionedNodeInteractBox() {
        return getNodeInteractBox().move(getNodePosition());
    }

    default boolean isConnectedToNode(PowerNode other) {
        // PowerLink.of normalizes the order, so this matches whichever end created the link.
        return getNodeConnections().contains(PowerLink.of(getNodePosition(), other.getNodePosition()));
    }

    /**
     * Add a bidirectional link. Refuses self-links, duplicates, or when either
     * end is at its connection cap.
     */
    default boolean connectToNode(PowerNode other) {
        // The position check also rejects a different object standing for the same node.
        if (other == this || other.getNodePosition().equals(getNodePosition())) return false;
        // Both ends are checked before either set changes, so a refused link leaves neither side
        // modified.
        if (isNodeConnectionLimitReached() || other.isNodeConnectionLimitReached()) return false;
        PowerLink link = PowerLink.of(getNodePosition(), other.getNodePosition());
        // A duplicate stops here, before the peer or any hook is touched.
        if (!getNodeConnections().add(link)) return false;
        other.getNodeConnections().add(link);
        getNodeOwner().setChanged();
        other.getNodeOwner().setChanged();
        syncDataToTrackingClients();
        other.syncDataToTrackingClients();
        // The hooks run only after both sets hold the link and both owners are marked dirty.
        onNodeConnectedTo(other);
        other.onNodeConnectedTo(this);
        return true;
    }

    default void onNodeConnectedTo(PowerNode other) {
    }

    /**
     * Remove a link from this side AND from the other peer. Idempotent -
     * safe to call from both endpoints during teardown.
     */
    default void removeNodeConnection(PowerLink link) {
        if (getNodeConnections().remove(link)) {
            getNodeOwner().setChanged();
            syncDataToTrackingClients();
        }
        // The peer is cleaned up even if this side had no copy. If the peer is unloaded, its copy
        // stays in its saved data.
        PowerNode other = link.getOtherNode(this);
        if (other != null && other.getNodeConnections().remove(link)) {
            other.getNodeOwner().setChanged();
            other.syncDataToTrackingClients();
        }
    }

    default void removeAllNodeConnections() {
        // Iterates a copy because removeNodeConnection removes from this set while the loop runs.
        for (PowerLink link : List.copyOf(getNodeConnections())) {
            removeNodeConnection(link);
        }
    }

    default void onNodeDestroyed() {
        removeAllNodeConnections();
    }

    /**
     * Prune links whose peer sits on a {@link Level#isLoaded loaded} chunk but is
     * no longer a {@link PowerNode}. Unloaded peers are left alone, so unloading
     * never drops a link.
     */
    default void updateNodeConnections() {
        Level level = getNodeLevel();
        // Link pruning is server-only; clients only mirror synced data.
        if (level == null || level.isClientSide()) return;
        if (getNodeConnections().removeIf(link ->
                // the link is normalized, so find the other end from this node
                level.isLoaded(link.getOtherPos(getNodePosition()))
                        && !(level.getBlockEntity(link.getOtherPos(getNodePosition())) instanceof PowerNode))) {
            getNodeOwner().setChanged();
            syncDataToTrackingClients();
        }
    }

    /** Force a client-tracker resync. Host BE override can no-op if its own path covers it. */
    default void syncDataToTrackingClients() {
        BlockEntity owner = getNodeOwner();
        Level level = owner.getLevel();
        if (level != null && !level.isClientSide()) {
            BlockState state = owner.getBlockState();
            // The old and new states are the same, so this only forces the block entity data to be
            // resent to tracking clients.
            level.sendBlockUpdated(owner.getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Optional per-tick hook (default no-op). {@link PowerSource} uses it to
     * search its network and power the modules it reaches.
     */
    default void earlyNodeTick(Level level) {
    }

    // ---- NBT ----

    default void readNodeNbt(ValueInput input) {
        Set<PowerLink> connections = getNodeConnections();
        // Cleared first so that a reload replaces the in-memory links instead of adding to them.
        connections.clear();
        BlockPos pos = getNodePosition();
        // links are saved as absolute positions together with the node's own
        // position; the difference rebases them if the node has moved (no tag: no shift)
        BlockPos delta = pos.subtract(BlockPos.of(input.getLongOr(TAG_NODE_POS, pos.asLong())));
        List<BlockPos> connectionsSaved = new ArrayList<>();
        input.list(TAG_CONNECTIONS, Codec.LONG).ifPresent(list -> list.stream().forEach(packed -> connectionsSaved.add(BlockPos.of(packed))));
        // The fallback is tried only when the long list is absent or empty.
        if (connectionsSaved.isEmpty()) {
            // fallback: positions written with the BlockPos codec
            input.list(TAG_CONNECTIONS, BlockPos.CODEC).ifPresent(list -> list.stream().forEach(connectionsSaved::add));
        }
        for (BlockPos other : connectionsSaved) {
            // Example: saved at (10,64,10) and now at (12,64,10) gives a delta of (2,0,0), so a
            // saved peer at (15,64,10) becomes (17,64,10).
            BlockPos otherPos = other.offset(delta);
            // A peer that lands on this node's own position would be a self-link, so it is
            // dropped.
            if (!otherPos.equals(pos)) {
                connections.add(PowerLink.of(pos, otherPos));
            }
        }
    }

    default void writeNodeNbt(ValueOutput output) {
        BlockPos pos = getNodePosition();
        // saved so the links can be rebased on load
        output.putLong(TAG_NODE_POS, pos.asLong());
        var list = output.list(TAG_CONNECTIONS, Codec.LONG);
        for (PowerLink link : getNodeConnections()) {
            // Only the other end is stored; on load, this node's end comes from its own position.
            list.add(link.getOtherPos(pos).asLong());
        }
    }

    /** Loaded node at world pos, or {@code null}. */
    static @Nullable PowerNode at(@Nullable Level level, BlockPos pos) {
        // Checks isLoaded first, so an unloaded position yields null without a block entity
        // lookup.
        if (level == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof PowerNode n ? n : null;
    }
}

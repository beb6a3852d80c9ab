/*
 * A storage appliance that is also a power node. It keeps its own link set, source set and
 * receiving flag for the PowerModule code, while its powered state lives in the block's POWERED
 * property. On the server, tickFurniture advances Cooking only while powered, closed and, where
 * the block has LIT, lit. onLoad and setRemoved add it to and remove it from PowerTicker, and on
 * the client also PowerClientNodes. Node data is saved with the storage data and added to the sync
 * tag.
 */
package de.ixvenia.dtcfurniture.blockentity;

import de.ixvenia.dtcfurniture.api.power.PowerClientNodes;
import de.ixvenia.dtcfurniture.api.power.PowerLink;
import de.ixvenia.dtcfurniture.api.power.PowerModule;
import de.ixvenia.dtcfurniture.api.power.PowerTicker;
import de.ixvenia.dtcfurniture.block.FurnitureProps;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Storage furniture that is also a power node and cooks its contents while powered (microwave or oven). */
public class PoweredStorageBlockEntity extends StorageBlockEntity implements PowerModule, TickingFurniture {
  /**
   * Returned as the live sets, not copies, by getNodeConnections and getPowerSources.
   */
  private final Set<PowerLink> connections = new HashSet<>();
  private final Set<BlockPos> sources = new HashSet<>();
  private boolean receiving;

  /** Cooks the stored items while powered. */
  private final Cooking cooking;

  public PoweredStorageBlockEntity(
      net.minecraft.world.level.block.entity.BlockEntityType<?> type,
      BlockPos pos,
      BlockState state) {
    super(type, pos, state);
    // Cooking gets the getItems method rather than the list itself, so a call through it returns
    // whatever list loadAdditional put in place; the number is 4 for the microwave kind and 2
    // otherwise.
    cooking =
        new Cooking(this::getItems, "microwave".equals(spec.kind) ? 4 : 2);
  }

  @Override
  public BlockPos getNodePosition() {
    return worldPosition;
  }

  @Override
  public net.minecraft.world.level.Level getNodeLevel() {
    return level;
  }

  @Override
  public net.minecraft.world.level.block.entity.BlockEntity getNodeOwner() {
    return this;
  }

  @Override
  public AABB getNodeInteractBox() {
    return new AABB(0.4, 0.75, 0.05, 0.6, 0.95, 0.25);
  }

  @Override
  public Set<PowerLink> getNodeConnections() {
    return connections;
  }

  @Override
  public Set<BlockPos> getPowerSources() {
    return sources;
  }

  @Override
  public void setNodeReceivingPower(boolean receiving) {
    this.receiving = receiving;
  }

  @Override
  public boolean isNodeReceivingPower() {
    return receiving;
  }

  @Override
  public boolean isNodePowered() {
    var state = getBlockState();
    return state.hasProperty(FurnitureProps.POWERED) && state.getValue(FurnitureProps.POWERED);
  }

  @Override
  public void setNodePowered(boolean powered) {
    if (level == null || level.isClientSide() || isRemoved()) {
      return;
    }
    var state = getBlockState();
    if (!state.hasProperty(FurnitureProps.POWERED)) {
      return;
    }
    var updated = state.setValue(FurnitureProps.POWERED, powered);
    // Losing power also switches the LIT state off.
    if (!powered && updated.hasProperty(FurnitureProps.LIT)) {
      updated = updated.setValue(FurnitureProps.LIT, false);
    }
    // BlockState.setValue returns the same instance when nothing changes, so this reference check
    // skips needless block updates.
    if (updated != state) {
      level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
    }
  }

  @Override
  public void tickFurniture(net.minecraft.world.level.Level level, BlockPos pos, BlockState state) {
    // Only the server cooks. An unpowered, open or switched-off (unlit) appliance does not advance.
    if (level.isClientSide() || !isNodePowered() || anyOpen()
        || state.hasProperty(FurnitureProps.LIT) && !state.getValue(FurnitureProps.LIT)) {
      // Cooking stays paused while any part is open.
      return;
    }
    // The mode follows the spec kind; the entity is marked changed only when the tick reports a
    // change.
    if (cooking.tick(
        level, "microwave".equals(spec.kind) ? Cooking.Mode.MICROWAVE : Cooking.Mode.OVEN)) {
      setChanged();
    }
  }

  @Override
  protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
    super.loadAdditional(input);
    // Node data and cooking progress are read from the same input, after the items and parts the
    // superclass loads.
    readNodeNbt(input);
    cooking.read(input);
  }

  @Override
  protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
    super.saveAdditional(output);
    writeNodeNbt(output);
    cooking.write(output);
  }

  @Override
  public void onLoad() {
    super.onLoad();
    if (level != null) {
      // Registers with the per-level ticker on both sides; setRemoved undoes both registrations.
      PowerTicker.get(level).add(this);
      if (level.isClientSide()) {
        PowerClientNodes.add(this);
      }
    }
  }

  @Override
  public void setRemoved() {
    if (level != null) {
      PowerTicker.get(level).remove(this);
      if (level.isClientSide()) {
        PowerClientNodes.remove(this);
      }
    }
    super.setRemoved();
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    // Only the server calls onNodeDestroyed before removal.
    if (level != null && !level.isClientSide()) {
      onNodeDestroyed();
    }
    super.preRemoveSideEffects(pos, state);
  }

  @Override
  public void onChunkUnloaded() {
    // On unload only the client list is updated here.
    if (level != null && level.isClientSide()) {
      PowerClientNodes.remove(this);
    }
    super.onChunkUnloaded();
  }

  // Adds the connections and the node position to the sync tag.
  @Override
  public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // The superclass tag holds only part openness; each link is added as the position of its other
    // end packed into a long, plus this node's own position.
    var tag = super.getUpdateTag(registries);
    var list = new net.minecraft.nbt.ListTag();
    for (var link : connections) {
      list.add(net.minecraft.nbt.LongTag.valueOf(link.getOtherPos(worldPosition).asLong()));
    }
    tag.put("Connections", list);
    tag.putLong("NodePos", worldPosition.asLong());
    return tag;
  }

  @Override
  public void handleUpdateTag(net.minecraft.world.level.storage.ValueInput input) {
    super.handleUpdateTag(input);
    // Node data is read from the same update input after the parts.
    readNodeNbt(input);
  }

  @Override
  public void onDataPacket(
      net.minecraft.network.Connection connection,
      net.minecraft.world.level.storage.ValueInput input) {
    super.onDataPacket(connection, input);
    // Data packets are read the same way as the update tag.
    readNodeNbt(input);
  }
}

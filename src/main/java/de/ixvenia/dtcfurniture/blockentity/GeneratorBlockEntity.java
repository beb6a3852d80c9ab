/*
 * Turns fuel items into burn ticks and reports power through the block's POWERED property. Once
 * per game tick on the server, earlyNodeTick starts a new burn from GeneratorFuels.resolve when
 * the current one is spent. It then recomputes the powered state from the switch, the burn and the
 * inherited overloaded flag, runs the superclass tick and counts the burn down. onNodeOverloaded
 * clears the switch, and only setEnabled(true) clears the overload again.
 */
package de.ixvenia.dtcfurniture.blockentity;

import de.ixvenia.dtcfurniture.api.power.GeneratorFuels;
import de.ixvenia.dtcfurniture.api.power.PowerSourceBlockEntity;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Fuel-burning generator: burns a stack of fuel while switched on. Overload trips it: it shuts off
 * and stays off until it's switched back on.
 */
public class GeneratorBlockEntity extends PowerSourceBlockEntity {
  /**
   * Fuel waiting to burn; earlyNodeTick replaces it with the remainder that GeneratorFuels.resolve
   * returns.
   */
  private ItemStack fuel = ItemStack.EMPTY;
  /** Burn ticks left on the current item. */
  private int remaining;
  /** Length of the current burn. */
  private int total;
  /** Output switch; an overload switches it off. */
  private boolean enabled;
  /** Game time of the last early tick, so the node ticks at most once per game tick. */
  private long lastTick = Long.MIN_VALUE;

  public GeneratorBlockEntity(
      net.minecraft.world.level.block.entity.BlockEntityType<?> type,
      BlockPos pos,
      BlockState state) {
    super(type, pos, state);
  }

  @Override
  public AABB getNodeInteractBox() {
    return new AABB(0.4, 0.8, 0.4, 0.6, 0.88, 0.6);
  }

  public ItemStack fuel() {
    return fuel;
  }

  public int remainingTicks() {
    return remaining;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public ItemStack insertFuel(ItemStack given) {
    // Returns what was not taken: the whole stack when there is no level or GeneratorFuels.resolve
    // rejects it.
    if (level == null || GeneratorFuels.resolve(level, given) == null) {
      return given;
    }
    if (fuel.isEmpty()) {
      fuel = given.copy();
      setChanged();
      return ItemStack.EMPTY;
    }
    // Merges only into an equal item with room left; with 60 of 64 held and 10 given, 4 are taken
    // and a copy holding 6 is returned, so the caller's stack is not shrunk.
    if (ItemStack.isSameItemSameComponents(fuel, given) && fuel.getCount() < fuel.getMaxStackSize()) {
      var accepted = Math.min(given.getCount(), fuel.getMaxStackSize() - fuel.getCount());
      fuel.grow(accepted);
      setChanged();
      var rest = given.copy();
      rest.shrink(accepted);
      return rest;
    }
    return given;
  }

  public ItemStack takeFuel() {
    var taken = fuel;
    fuel = ItemStack.EMPTY;
    setChanged();
    return taken;
  }

  public void setEnabled(boolean enabled) {
    // A repeat call is skipped only when not overloaded, so a call while overloaded always
    // proceeds, and one with true clears the overload.
    if (this.enabled == enabled && !overloaded) {
      return;
    }
    this.enabled = enabled;
    if (enabled) {
      setNodeOverloaded(false);
    }
    if (enabled && level != null) {
      level.playSound(null, worldPosition, ModSounds.GENERATOR_START.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
    }
    updatePowered();
    setChanged();
    syncDataToTrackingClients();
  }

  /** The powered state, read from the block's POWERED property. */
  @Override
  public boolean isNodePowered() {
    var state = getBlockState();
    return state.hasProperty(FurnitureProps.POWERED) && state.getValue(FurnitureProps.POWERED);
  }

  @Override
  public void setNodePowered(boolean powered) {
    // Only the server writes the block state, and only when POWERED exists and differs, so
    // repeated calls cause no block updates.
    if (level == null || level.isClientSide() || isRemoved()) {
      return;
    }
    var state = getBlockState();
    if (!state.hasProperty(FurnitureProps.POWERED)
        || state.getValue(FurnitureProps.POWERED) == powered) {
      return;
    }
    level.setBlock(worldPosition, state.setValue(FurnitureProps.POWERED, powered), Block.UPDATE_ALL);
  }

  private void updatePowered() {
    setNodePowered(enabled && remaining > 0 && !overloaded);
  }

  @Override
  public void onNodeOverloaded() {
    // Trip the switch, not just the output, so it stays off until switched back on.
    enabled = false;
    setNodePowered(false);
    setChanged();
    syncDataToTrackingClients();
  }

  @Override
  public void earlyNodeTick(Level level) {
    if (level != this.level || isRemoved()) {
      return;
    }
    if (level.isClientSide()) {
      return;
    }
    // Stops a second call in the same game tick, which would otherwise count the burn down twice.
    if (lastTick == level.getGameTime()) {
      return;
    }
    lastTick = level.getGameTime();
    // Refuels only when switched on and the burn is spent; doing it before updatePowered lets a
    // fresh burn power the node in this same tick.
    if (enabled && remaining <= 0 && !fuel.isEmpty()) {
      var resolved = GeneratorFuels.resolve(level, fuel);
      if (resolved != null) {
        total = resolved.powerTicks();
        remaining = total;
        fuel = resolved.remainder();
        setChanged();
      }
    }
    updatePowered();
    super.earlyNodeTick(level);
    if (isNodePowered() && !overloaded) {
      remaining--;
      // Marks the entity changed once every 20 ticks, e.g. at 40, 20 and 0, rather than on every
      // tick.
      if (remaining % 20 == 0) {
        setChanged();
      }
      if (remaining <= 0) {
        // Clamps at zero and cuts power; the next tick refuels if the switch is on and fuel
        // remains.
        remaining = 0;
        updatePowered();
      }
    }
  }

  public net.minecraft.network.chat.Component status() {
    var status =
        overloaded
            ? "overloaded"
            : !enabled ? "off" : remaining <= 0 && fuel.isEmpty() ? "empty" : "running";
    // The second argument rounds the remaining ticks up to whole twenties: 21 ticks gives (21 +
    // 19) / 20 = 2.
    return net.minecraft.network.chat.Component.translatable(
        "message.b7_furniture.generator.status",
        net.minecraft.network.chat.Component.translatable("message.b7_furniture.generator." + status),
        (remaining + 19) / 20,
        connections.size(),
        getNodeMaximumConnections());
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    if (level != null && !fuel.isEmpty()) {
      net.minecraft.world.Containers.dropItemStack(
          level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, fuel);
    }
    fuel = ItemStack.EMPTY;
    onNodeDestroyed();
    super.preRemoveSideEffects(pos, state);
  }

  @Override
  public void readNodeNbt(net.minecraft.world.level.storage.ValueInput input) {
    super.readNodeNbt(input);
    enabled = input.getBooleanOr("Enabled", false);
    // Falls back to the Energy key and never goes below zero; Total falls back to TotalEnergy and
    // is raised to at least remaining.
    remaining = Math.max(0, input.getIntOr("Remaining", input.getIntOr("Energy", 0)));
    total = Math.max(remaining, input.getIntOr("Total", input.getIntOr("TotalEnergy", remaining)));
    fuel = input.read("Fuel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    // With no Fuel entry, the fuel comes from the first slot of an item list read by
    // ContainerHelper.
    if (fuel.isEmpty()) {
      var old = net.minecraft.core.NonNullList.withSize(1, ItemStack.EMPTY);
      net.minecraft.world.ContainerHelper.loadAllItems(input, old);
      fuel = old.getFirst();
    }
  }

  @Override
  public void writeNodeNbt(net.minecraft.world.level.storage.ValueOutput output) {
    super.writeNodeNbt(output);
    output.putBoolean("Enabled", enabled);
    output.putInt("Remaining", remaining);
    output.putInt("Total", total);
    // An empty stack is not written, so reading it finds no Fuel and tries that item list.
    if (!fuel.isEmpty()) {
      output.store("Fuel", ItemStack.OPTIONAL_CODEC, fuel);
    }
  }
}

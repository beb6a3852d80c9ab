package de.ixvenia.dtcfurniture.blockentity;

import de.ixvenia.dtcfurniture.api.furniture.MovableFurniture;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Furniture that holds items, with a per-part openness (0-255) for its movable parts. */
public class StorageBlockEntity extends RandomizableContainerBlockEntity implements MovableFurniture {
  /** Tag key for the per-part openness (0-255). */
  public static final String TAG_PARTS = "Parts";

  protected final BlockSpec spec;
  protected NonNullList<ItemStack> items;
  /** Openness of each part (0-255). */
  protected final byte[] parts;
  /** Rendered openness of each part, 0 to 1. */
  public final float[] visual;
  /** The part this client's hand is dragging, or -1. */
  public int locallyHeldPart = -1;
  public long visualNanos;
  public int clientSeenOpen = -1;
  public long clientClosedNanos;

  private int viewers;
  /** Parts whose menu the open came from, so closing the menu closes those doors too (only once
   * it's the last viewer). Sized alongside {@link #parts}. */
  private boolean[] menuOpened;

  public StorageBlockEntity(
      net.minecraft.world.level.block.entity.BlockEntityType<?> type,
      net.minecraft.core.BlockPos pos,
      net.minecraft.world.level.block.state.BlockState state) {
    super(type, pos, state);
    // The block must be a FurnitureBlock. Any other block makes this cast throw.
    spec = ((FurnitureBlock) state.getBlock()).spec();
    // At least 9 slots, even when the spec asks for fewer, so the menu always has one full row.
    items = NonNullList.withSize(Math.max(9, spec.slots), ItemStack.EMPTY);
    // Fixed at construction. visual and menuOpened always have this same length.
    parts = new byte[Math.max(0, spec.partCount())];
    visual = new float[parts.length];
    menuOpened = new boolean[parts.length];
  }

  public BlockSpec spec() {
    return spec;
  }

  /** The catalog parts for the placed hinge side. */
  @Override
  public java.util.List<de.ixvenia.dtcfurniture.catalog.PartSpec> partSpecs() {
    var state = getBlockState();
    var hinge =
        state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOOR_HINGE)
            ? state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOOR_HINGE)
                .getSerializedName()
            : null;
    return spec.partsFor(hinge);
  }

  /**
   * The number of parts that can move: the stored parts, capped at the parts the current spec
   * lists.
   */
  @Override
  public int partCount() {
    // The hinge side can list fewer parts than were stored. Indices past the spec's list are
    // ignored.
    return Math.min(parts.length, partSpecs().size());
  }

  /** Openness of one part, 0 closed to 255 open. */
  @Override
  public int openness(int part) {
    // Bytes are signed: a stored 255 reads as -1, so it is masked back to 0-255. Out-of-range
    // parts read as closed.
    return part >= 0 && part < parts.length ? parts[part] & 0xFF : 0;
  }

  public boolean anyOpen() {
    for (var v : parts) {
      if (v != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sets one part's openness, clamped to the free space in front of it, then plays the sound and
   * passes the change on.
   */
  @Override
  public void applyMotion(
      ServerPlayer player, int part, int target, float velocity, boolean teleport) {
    // Runs before the range check, so it also sees calls that do nothing else.
    de.calsator.deko.blink.OpenGuard.grip(this, player, teleport);
    if (part < 0 || part >= partCount() || level == null) {
      return;
    }
    var face = openness(part);
    target = Math.clamp(target, 0, 255);
    // Only opening is limited. With face 100 and target 255, clearance 180 gives 180. Clearance 50
    // keeps 100, and closing is never limited.
    if (target > face) {
      // Opening is limited by the clearance, but never below the current openness.
      target = Math.min(target, Math.max(face, clearance(part)));
    }
    // teleport forces the sound and the change handling even when nothing moved.
    if (face == target && !teleport) {
      return;
    }
    parts[part] = (byte) target;
    de.ixvenia.dtcfurniture.motion.MotionSounds.onMoved(
        level, worldPosition, getBlockState(), spec, partSpecs().get(part), face, target, velocity, player);
    afterPartsChanged();
    // Only the server passes part changes to ContentsService.
    if (!level.isClientSide()) {
      de.ixvenia.dtcfurniture.contents.ContentsService.partsChanged(this, player);
    }
  }

  /** A part moved by hand no longer closes along with the menu. */
  public void handMoved(int part) {
    if (part >= 0 && part < menuOpened.length) {
      menuOpened[part] = false;
    }
  }

  /** How far part {@code part} can open given the blocks around it; 255 when it can't be checked. */
  public int clearance(int part) {
    if (level == null || part < 0 || part >= partCount()) {
      return 255;
    }
    return de.ixvenia.dtcfurniture.motion.PartClearance.maxOpenness(
        level, worldPosition, getBlockState(), partSpecs().get(part));
  }

  /** Makes sure nothing is open further than the room around it allows. */
  public boolean reclamp() {
    // Server only. It can only shrink openness and never opens anything.
    if (level == null || level.isClientSide()) {
      return false;
    }
    var any = false;
    for (var part = 0; part < partCount(); part++) {
      var face = openness(part);
      if (face != 0) {
        var clearance = clearance(part);
        if (face > clearance) {
          parts[part] = (byte) clearance;
          any = true;
        }
      }
    }
    if (any) {
      afterPartsChanged();
      de.ixvenia.dtcfurniture.contents.ContentsService.partsChanged(this, null);
    }
    return any;
  }

  /** Closes the part, or opens it and, if the furniture stores items, opens its menu. */
  public void clickPart(ServerPlayer player, int part, boolean close) {
    if (part < 0 || part >= partCount()) {
      part = 0; // out-of-range parts fall back to the first
    }
    if (close) {
      applyMotion(player, part, 0, -1.2f, true);
      return;
    }
    if (openness(part) == 0) {
      applyMotion(player, part, 255, 1.6f, true);
      // Marked only if the part really opened; clearance may have kept it shut.
      if (spec.slots > 0 && part < menuOpened.length && openness(part) > 0) {
        menuOpened[part] = true;
      }
    }
    // The menu opens whether or not the part was already open.
    if (spec.slots > 0) {
      player.openMenu(this);
    }
  }

  /** After any part's openness changes: marks it changed and updates the OPEN state. */
  protected void afterPartsChanged() {
    de.calsator.deko.blink.OpenGuard.moved(this);
    // Marked changed on both sides, before the client return.
    setChanged();
    if (level == null || level.isClientSide()) {
      return;
    }
    var state = getBlockState();
    var any = anyOpen();
    // OPEN is set at once when something opens. Otherwise a client update still pushes the new
    // openness.
    if (any && state.hasProperty(FurnitureProps.OPEN) && !state.getValue(FurnitureProps.OPEN)) {
      level.setBlock(worldPosition, state.setValue(FurnitureProps.OPEN, true), Block.UPDATE_ALL);
    } else {
      level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
      if (!any && state.hasProperty(FurnitureProps.OPEN) && state.getValue(FurnitureProps.OPEN)) {
        // OPEN is cleared later, in a scheduled tick.
        level.scheduleTick(worldPosition, state.getBlock(), 8);
      }
    }
  }

  @Override
  protected net.minecraft.network.chat.Component getDefaultName() {
    return net.minecraft.network.chat.Component.translatable(
        getBlockState().getBlock().getDescriptionId());
  }

  @Override
  protected NonNullList<ItemStack> getItems() {
    return items;
  }

  @Override
  protected void setItems(NonNullList<ItemStack> items) {
    this.items = items;
  }

  @Override
  public int getContainerSize() {
    return items.size();
  }

  /** One chest row per nine slots, between one and six rows. */
  @Override
  protected net.minecraft.world.inventory.AbstractContainerMenu createMenu(
      int id, net.minecraft.world.entity.player.Inventory player) {
    // One row per full nine slots: 20 slots give 2 rows and 70 give 6. Three rows is only the
    // fallback for the switch.
    var rows = Math.clamp(items.size() / 9, 1, 6);
    var type =
        switch (rows) {
          case 1 -> net.minecraft.world.inventory.MenuType.GENERIC_9x1;
          case 2 -> net.minecraft.world.inventory.MenuType.GENERIC_9x2;
          case 4 -> net.minecraft.world.inventory.MenuType.GENERIC_9x4;
          case 5 -> net.minecraft.world.inventory.MenuType.GENERIC_9x5;
          case 6 -> net.minecraft.world.inventory.MenuType.GENERIC_9x6;
          default -> net.minecraft.world.inventory.MenuType.GENERIC_9x3;
        };
    return new net.minecraft.world.inventory.ChestMenu(type, id, player, this, rows);
  }

  /** Counts the viewers; if everything is closed, opening the menu opens the first part. */
  @Override
  public void startOpen(net.minecraft.world.entity.ContainerUser user) {
    if (level != null && !level.isClientSide()) {
      viewers++;
      // Only when nothing is open and a player opened the menu.
      if (partCount() > 0 && !anyOpen() && user.getLivingEntity() instanceof ServerPlayer player) {
        applyMotion(player, 0, 255, 1.6f, true);
        if (menuOpened.length > 0 && openness(0) > 0) {
          menuOpened[0] = true;
        }
      }
    }
    onOpen(level, worldPosition, getBlockState());
  }

  /** The last viewer leaving closes what the menu opened; other parts stay as they were. */
  @Override
  public void stopOpen(net.minecraft.world.entity.ContainerUser user) {
    // The count never goes below zero. Only the last viewer leaving closes parts.
    if (level != null && !level.isClientSide() && viewers > 0 && --viewers == 0) {
      var player = user.getLivingEntity() instanceof ServerPlayer p ? p : null;
      for (var part = 0; part < menuOpened.length; part++) {
        if (menuOpened[part]) {
          menuOpened[part] = false;
          // Without a player the flags are still cleared, but the parts stay open.
          if (player != null && openness(part) > 0) {
            applyMotion(player, part, 0, -1.2f, true);
          }
        }
      }
    }
    onClose(level, worldPosition, getBlockState());
  }

  /** If any part is loaded open, passes the parts on once the server gets to it. */
  @Override
  public void onLoad() {
    super.onLoad();
    if (level instanceof ServerLevel serverLevel && anyOpen()) {
      // Deferred to the server thread. It checks isRemoved again when it runs, not now.
      serverLevel.getServer().execute(() -> {
        if (!isRemoved()) {
          de.ixvenia.dtcfurniture.contents.ContentsService.partsChanged(this, null);
        }
      });
    }
  }

  @Override
  public void setRemoved() {
    super.setRemoved();
    if (level != null && !level.isClientSide()) {
      de.ixvenia.dtcfurniture.contents.ContentsService.removed(this);
    }
  }

  /** Hooks for subclasses, called whenever a viewer opens or closes the menu. */
  public void onOpen(Level level, BlockPos pos, BlockState state) {}

  public void onClose(Level level, BlockPos pos, BlockState state) {}

  @Override
  public boolean isMatchingContainerMenu(AbstractContainerMenu menu) {
    return menu instanceof net.minecraft.world.inventory.ChestMenu chest
        && chest.getContainer() == this;
  }

  @Override
  protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
    super.loadAdditional(input);
    // Replaced at the current size before loading, so no old contents stay. A loot table skips the
    // item load.
    items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
    if (!tryLoadLootTable(input)) {
      net.minecraft.world.ContainerHelper.loadAllItems(input, items);
    }
    readParts(input);
  }

  protected void readParts(net.minecraft.world.level.storage.ValueInput input) {
    input
        .getIntArray(TAG_PARTS)
        .ifPresent(
            values -> {
              // Stored values past parts.length are dropped. Parts with no value keep what they
              // had.
              for (var i = 0; i < parts.length && i < values.length; i++) {
                parts[i] = (byte) Math.clamp(values[i], 0, 255);
                // With no level yet (initial load), visual starts at the stored openness instead of
                // animating from 0.
                if (level == null) {
                  visual[i] = (parts[i] & 0xFF) / 255.0f;
                }
              }
            });
  }

  @Override
  protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
    super.saveAdditional(output);
    if (!trySaveLootTable(output)) {
      net.minecraft.world.ContainerHelper.saveAllItems(output, items);
    }
    writeParts(output);
  }

  protected void writeParts(net.minecraft.world.level.storage.ValueOutput output) {
    // Written as ints 0-255 so the tag holds the unsigned value.
    var saved = new int[parts.length];
    for (var i = 0; i < parts.length; i++) {
      saved[i] = parts[i] & 0xFF;
    }
    output.putIntArray(TAG_PARTS, saved);
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  /** Sync tag: only the part openness. */
  @Override
  public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // A fresh tag, so item contents are not sent in this sync.
    var tag = new net.minecraft.nbt.CompoundTag();
    var saved = new int[parts.length];
    for (var i = 0; i < parts.length; i++) {
      saved[i] = parts[i] & 0xFF;
    }
    tag.putIntArray(TAG_PARTS, saved);
    return tag;
  }

  @Override
  public void handleUpdateTag(net.minecraft.world.level.storage.ValueInput input) {
    // Only the parts are read; super is not called.
    readParts(input);
  }

  @Override
  public void onDataPacket(
      net.minecraft.network.Connection connection,
      net.minecraft.world.level.storage.ValueInput input) {
    readParts(input);
  }

  /** Passes changes of the OPEN state on to {@code OpenHandover}. */
  @Override
  public void setBlockState(net.minecraft.world.level.block.state.BlockState state) {
    // The old state must be read before super replaces it, so OpenHandover sees both.
    var old = getBlockState();
    super.setBlockState(state);
    de.calsator.deko.blink.OpenHandover.onState(this, old, state, FurnitureProps.OPEN);
  }
}

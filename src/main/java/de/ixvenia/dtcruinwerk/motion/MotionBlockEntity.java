package de.ixvenia.dtcruinwerk.motion;

import de.calsator.deko.blink.OpenGuard;
import de.calsator.deko.blink.OpenHandover;
import de.ixvenia.dtcruinwerk.Catalog;
import de.ixvenia.dtcruinwerk.DtcRuinwerk;
import de.ixvenia.dtcruinwerk.RuinwerkBlock;
import de.ixvenia.dtcruinwerk.client.SectionRebuild;
import de.ixvenia.dtcruinwerk.contents.ContentsService;
import de.ixvenia.dtcruinwerk.contents.IlBridge;
import de.ixvenia.dtcruinwerk.loot.NativeLoot;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/**
 * The motion block entity. It only knows <b>index + amount</b>; which motion belongs to
 * an index comes from the compartment of the block's catalog entry.
 */
public class MotionBlockEntity extends BlockEntity {
    private static final String TAG = "Open";

    /** Open amount 0..255 per part. */
    private final byte[] amounts;
    /** The amount a part had when its screen opened, -1 while no screen is open. */
    private final int[] beforeScreen;
    /** Displayed amount per part. CLIENT. */
    public final float[] visual;
    /** The part currently held, or -1. CLIENT only. */
    public int heldPart = -1;
    /** Client animation timestamp (System nanos). */
    public long visualNanos;
    /** The open feedback is diff-driven — remember the last seen state. */
    private boolean seenOpen;
    private boolean knownOpen;
    /** System nanos of the last open→closed edge of the block state. CLIENT. */
    public long closedNanos;
    /** Cached shape of the open parts; key of the cache: quarter turn + open amounts. */
    private VoxelShape openShape = Shapes.empty();
    private long openShapeKey = Long.MIN_VALUE;

    public MotionBlockEntity(BlockPos pos, BlockState state) {
        super(DtcRuinwerk.MOTION.get(), pos, state);
        // Arrays are sized once from the catalog entry's compartments; a block that is not a
        // RuinwerkBlock gets zero parts.
        int count = state.getBlock() instanceof RuinwerkBlock rb ? rb.entry().comps().size() : 0;
        this.amounts = new byte[count];
        this.visual = new float[count];
        this.beforeScreen = new int[count];
        Arrays.fill(beforeScreen, -1);
    }

    /** The entry behind the state (null if the block is not a RuinwerkBlock). */
    public Catalog.Entry entry() {
        return getBlockState().getBlock() instanceof RuinwerkBlock rb ? rb.entry() : null;
    }

    /** This block's compartments in catalog order. */
    public List<Catalog.Compartment> comps() {
        var e = entry();
        return e == null ? List.of() : e.comps();
    }

    /**
     * Takes the smaller of the array size and the current compartment list, so an index below
     * count() is valid for both amounts and comps().
     */
    public int count() { return Math.min(amounts.length, comps().size()); }
    /** The motion of part i (null if out of range). */
    public Motion motion(int i) {
        var list = comps();
        return i < 0 || i >= list.size() ? null : list.get(i).motion();
    }
    /** This block's quarter turn. 0 without an entry. */
    public int quarters() {
        var e = entry();
        return Motion.quarters(getBlockState(), e == null ? 0 : e.turn());
    }
    /**
     * Bytes are signed, so the mask restores 0..255 (200 is stored as -56). Out-of-range indexes
     * read as closed.
     */
    public int amount(int i) { return i < 0 || i >= amounts.length ? 0 : amounts[i] & 0xFF; }

    /** Is any part open? */
    public boolean anyOpen() {
        for (byte a : amounts) if (a != 0) return true;
        return false;
    }

    /** Maximum allowed amount for part i, limited by the surroundings. */
    public int clearance(int i) {
        Motion m = motion(i);
        return m == null || level == null ? 0 : Clearance.maxAmount(level, worldPosition, quarters(), m);
    }

    /**
     * Shape of this block's open parts: one box per motion piece, posed by the quarter
     * turn and the open amount. Rebuilt only when the quarter turn or the amounts change.
     */
    public VoxelShape openShape() {
        int quarters = quarters();
        // Builds the cache key in base 257 with one digit per amount. Quarters 1 and amounts [3,
        // 0] give (1*257+3)*257+0 = 66820. The initial Long.MIN_VALUE makes the first call build
        // the shape.
        long key = quarters;
        for (byte a : amounts) key = key * 257 + (a & 0xFF);
        if (key != openShapeKey) {
            VoxelShape shape = Shapes.empty();
            // One matrix for all parts.
            Matrix4f rot = Motion.facing(quarters);
            for (int i = 0; i < count(); i++) {
                Motion motion = motion(i);
                int amount = amount(i);
                if (motion == null || amount == 0) continue;
                for (double[] p : motion.pieces()) {
                    double[] b = Clearance.posed(rot, motion, amount / 255f, p);
                    // Drops boxes thinner than 1e-4 on any axis, so flat or inverted posed pieces
                    // never reach Shapes.box.
                    if (b[3] - b[0] > 1e-4 && b[4] - b[1] > 1e-4 && b[5] - b[2] > 1e-4) {
                        shape = Shapes.or(shape, Shapes.box(b[0], b[1], b[2], b[3], b[4], b[5]));
                    }
                }
            }
            // Merges the unioned boxes once per rebuild rather than on every query.
            openShape = shape.optimize();
            openShapeKey = key;
        }
        return openShape;
    }

    // === Server side ===

    /**
     * Sets the part to the target amount, clamped to 0..255; opening is further limited
     * by the clearance.
     */
    public void apply(ServerPlayer who, int i, int target, float speed, boolean finished) {
        // Runs before the range checks, so it also sees moves on invalid parts or with no level.
        OpenGuard.grip(this, who, finished);
        if (i < 0 || i >= count() || motion(i) == null || level == null) return;
        int before = amount(i);
        target = Math.max(0, Math.min(255, target));
        // Only opening is limited, and never below the current amount. With before 100, clearance
        // 60 and target 200, the result is 100, so an open request cannot close the part. Closing
        // is never limited.
        if (target > before) target = Math.min(target, Math.max(before, clearance(i)));
        // A finished move writes and notifies even without a change, so contents and sync get a
        // final event. Sounds still play only on a 0 edge.
        if (before != target || finished) {
            amounts[i] = (byte) target;
            MotionSounds.onMoved(level, worldPosition, comps().get(i).sound(), before, target, speed, who);
            changed();
            ContentsService.moved(this, i, target, who);
        }
        // Moves with a null player (screen open and close) keep the rollback value.
        if (who != null) beforeScreen[i] = -1; // a player move drops the rollback value
    }

    /** Screen opened: drive the part fully open and remember the amount it had before. */
    public void screenOpened(ServerPlayer who, int i) {
        if (i < 0 || i >= count() || motion(i) == null) return;
        int amount = amount(i);
        // Nearly or fully open parts stay as they are.
        if (amount >= 250) return;
        // Passes a null player so apply keeps beforeScreen. Clearance may stop the part short of
        // 255.
        apply(null, i, 255, 1.6f, true);
        // Reports again with the player, because apply above reported with null.
        ContentsService.moved(this, i, amount(i), who);
        // Recorded after apply, so a value set inside apply cannot overwrite it.
        beforeScreen[i] = amount;
    }

    /** Screen closed: move the part back to the amount it had before the screen opened. */
    public void screenClosed(int i) {
        if (i < 0 || i >= count() || beforeScreen[i] < 0) return;
        int back = beforeScreen[i];
        beforeScreen[i] = -1;
        if (amount(i) != back) {
            // Negative speed means closing. A full close uses the same speed as a click close, and
            // a partial return uses a gentler one.
            apply(null, i, back, back == 0 ? -1.2f : -0.6f, true);
            beforeScreen[i] = -1;
        }
    }

    /**
     * Part click: closing = close fully. Otherwise a closed part opens fully, and a part
     * open far enough opens its menu.
     */
    public void click(ServerPlayer who, int i, boolean closing) {
        if (i < 0 || i >= count() || motion(i) == null || !(level instanceof ServerLevel serverLevel)) return;
        if (closing) { apply(who, i, 0, -1.2f, true); return; }
        // Without native loot the part is not moved at all; the open is handed to IlBridge.
        if (!NativeLoot.active()) {
            IlBridge.tryOpen(who); return;
        }
        // Clearance may keep the part below 255, or at 0, even here.
        if (amount(i) == 0) apply(who, i, 255, 1.6f, true);
        // The menu needs at least 85 of 255 open. A part blocked below that gets the message and
        // the locked sound instead.
        if (amount(i) >= 85) {
            NativeLoot.openMenu(serverLevel, getBlockState().getBlock(),
                    comps().get(i), worldPosition, who, false);
        } else {
            who.sendOverlayMessage(Component.translatable("message.b7_ruins.blocked"));
            serverLevel.playSound(null, worldPosition,
                    SoundEvents.CHEST_LOCKED,
                    SoundSource.BLOCKS, 0.4f, 1.3f);
        }
    }

    /**
     * Pulls every open part back to its clearance. true: amounts changed.
     */
    public boolean reclamp() {
        if (level == null || level.isClientSide()) return false;
        boolean moved = false;
        for (int i = 0; i < count(); i++) {
            int a = amount(i);
            if (a == 0) continue;
            int max = clearance(i);
            // Only shrinks open parts. Closed parts and parts within clearance keep their amount.
            if (a > max) { amounts[i] = (byte) max; moved = true; }
        }
        // Every part is reported, not only the ones that were pulled back.
        if (moved) { changed();
            for (int i = 0; i < count(); i++)
                ContentsService.moved(this, i, amount(i), null); }
        return moved;
    }

    // === Synchronization ===

    /** Amount change: mark dirty, sync and mirror the open state into the block state. */
    private void changed() {
        // These two steps also run on the client.
        OpenGuard.moved(this);
        setChanged();
        if (level == null || level.isClientSide()) return;
        BlockState state = getBlockState();
        boolean anyOpen = anyOpen();
        // Only the closed-to-open flip changes the block state at once. setBlock with
        // UPDATE_CLIENTS already updates clients, so no separate sendBlockUpdated is needed on
        // this branch.
        if (anyOpen && state.hasProperty(RuinwerkBlock.OPEN)
                && !state.getValue(RuinwerkBlock.OPEN)) {
            level.setBlock(worldPosition, state.setValue(RuinwerkBlock.OPEN, true),
                    Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        } else {
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
            if (!anyOpen && state.hasProperty(RuinwerkBlock.OPEN)
                    && state.getValue(RuinwerkBlock.OPEN)) {
                // all parts closed: let the block flip back to closed on a scheduled tick
                level.scheduleTick(worldPosition, state.getBlock(), 8);
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Open parts after loading: replay the amounts to the contents once, on the next tick.
        if (level instanceof ServerLevel sl && anyOpen()) {
            sl.getServer().execute(() -> {
                if (sl.getBlockEntity(worldPosition) != this) return; // replaced in between
                for (int i = 0; i < count(); i++)
                    ContentsService.moved(this, i, amount(i), null);
            });
        }
    }

    // === NBT: amounts (bytes in an int array) ===

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        read(in);
    }

    /**
     * A missing tag leaves the amounts as they are. Stored values past the part count are ignored,
     * missing ones keep their current value, and each value is clamped to 0..255.
     */
    private void read(ValueInput in) {
        in.getIntArray(TAG).ifPresent(vals -> {
            for (int i = 0; i < amounts.length && i < vals.length; i++)
                amounts[i] = (byte) Math.max(0, Math.min(255, vals[i]));
        });
    }

    private int[] values() {
        int[] vals = new int[amounts.length];
        // Stored unsigned, so the tag holds 0..255 rather than signed bytes.
        for (int i = 0; i < vals.length; i++) vals[i] = amounts[i] & 0xFF;
        return vals;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putIntArray(TAG, values());
    }

    // === Client synchronization ===

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client tag carries only the amounts under the same key as the save data, so read()
        // handles both.
        CompoundTag tag = new CompoundTag();
        tag.putIntArray(TAG, values());
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput in) {
        read(in);
        openChangedOnClient();
    }

    @Override
    public void onDataPacket(Connection net, ValueInput in) {
        read(in);
        openChangedOnClient();
    }

    /** Client: rebuild the section only when the block state's open flag changes; a
     *  change to closed stamps {@link #closedNanos}. The first sync only records the state. */
    private void openChangedOnClient() {
        if (level == null || !level.isClientSide()) return;
        BlockState state = getBlockState();
        boolean open = state.hasProperty(RuinwerkBlock.OPEN)
                && state.getValue(RuinwerkBlock.OPEN);
        // Compares the block state's OPEN flag, not the amounts. knownOpen is false until the
        // first sync, so that sync never rebuilds or stamps.
        if (knownOpen && open != seenOpen) {
            if (!open) closedNanos = System.nanoTime();
            SectionRebuild.now(level, worldPosition, state);
        }
        knownOpen = true;
        seenOpen = open;
    }

    /** Hands the state change from the old to the new block state over to {@link OpenHandover}. */
    @Override
    public void setBlockState(BlockState state) {
        // Read before super, which replaces the state.
        BlockState before = getBlockState();
        super.setBlockState(state);
        OpenHandover.onState(this, before, state, RuinwerkBlock.OPEN);
    }
}

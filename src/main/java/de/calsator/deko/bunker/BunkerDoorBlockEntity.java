/*
 * Keeps the server-side state of a bunker door assembly and syncs it to clients: open flag, motion
 * start tick, redstone power, lock, damage, jam and setup flags. toggle flips the open flag,
 * stamps startTick with the game time and plays the first sounds. serverTick then compares the
 * ticks elapsed since startTick with the kind's BunkerDoorMotion to play the mechanical sounds
 * that fall due and to switch the block's collision at the motion's collision ticks. It also
 * retries a powered toggle that was deferred while the door was moving. Setters that change
 * visible state call setChangedAndSync so clients get an update packet.
 */
package de.calsator.deko.bunker;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.roller.GarageAging;
import de.calsator.deko.roller.RollerCoreBridge;
import de.calsator.deko.roller.RollerFront;
import de.calsator.deko.roller.RollerSounds;
import de.calsator.neofab.fml.ModList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** State, the timed animation clock and the lock of a bunker door assembly. */
public final class BunkerDoorBlockEntity extends BlockEntity {
    private static final String OPEN_KEY = "open";
    private static final String START_KEY = "start";
    private static final String POWERED_KEY = "powered";
    private static final String LOCKED_KEY = "locked";
    private static final String DAMAGE_KEY = "damage";
    private static final String FRESH_KEY = "fresh";
    private static final String AGED_KEY = "aged";
    private static final String JAM_KEY = "jam";
    private static final String HPC_KEY = "hpc";

    private boolean open;
    /**
     * The default puts the last motion far in the past, so moving() is false and a new door counts
     * as at rest.
     */
    private long startTick = -10_000L;
    /**
     * Last redstone input passed to setPowered; pendingToggle marks a power change that could not
     * toggle at once.
     */
    private boolean powered;
    private boolean pendingToggle;
    /** Blocks toggling unless the toggle comes through {@link #keyToggle}. */
    private boolean locked;
    /** 0..3 visual damage stage. */
    private int damageStage;
    /** Set only for the duration of a {@link #keyToggle} call. */
    private boolean viaKey;
    /** True until the one-time setup on first server tick has run. */
    private boolean fresh = true;
    /** 0..3 aged damage applied to garage doors. */
    private int agedDamage;
    /** Remaining jam; while above zero the door cannot be toggled. */
    private int jam;
    /** Whether the aged damage has already been passed on to the core mod. */
    private boolean hpCoupled;
    /** Whether the b7_core mod is loaded. */
    static final boolean CORE = ModList.get() != null
            && ModList.get().isLoaded("b7_core");

    /**
     * The lock default depends on the block's kind, and loadAdditional keeps it when no lock value
     * was saved.
     */
    public BunkerDoorBlockEntity(BlockPos pos, BlockState state) {
        super(DekoDoors.BUNKER_DOOR.get(), pos, state);
        // roller doors that are not garages start locked
        this.locked = state.getBlock() instanceof BunkerDoorBlock b
                && b.kind().isRoller() && !b.kind().garage();
    }

    // --- queries ----------------------------------------------------------

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // An unchanged value returns early so no needless client update is sent.
        if (this.locked == locked) return;
        this.locked = locked;
        setChangedAndSync();
    }

    public void markPlaced() {
        // Clearing fresh makes serverTick skip its one-time setup (aging, roller front clear) for
        // this door.
        if (fresh) {
            fresh = false;
            setChanged();
        }
    }

    public int agedDamage() {
        return agedDamage;
    }

    public void setAgedDamage(int value) {
        // Clamps to 0..3 (5 becomes 3, -2 becomes 0) and copies the value into damageStage, whose
        // setter persists and syncs when the stage changes.
        this.agedDamage = Math.max(0, Math.min(3, value));
        setDamageStage(agedDamage);
    }

    public int jam() {
        return jam;
    }

    public static boolean coreLoaded() {
        return CORE;
    }

    public boolean hpCoupled() {
        return hpCoupled;
    }

    public void markHpCoupled() {
        if (!hpCoupled) {
            hpCoupled = true;
            setChanged();
        }
    }

    /** Lowers the aged damage to the given value; never raises it. */
    public void lowerAgedDamage(int value) {
        // Clamped first, so with agedDamage 3 a value of 1 lowers it to 1, while 5 clamps to 3 and
        // changes nothing.
        int v = Math.max(0, Math.min(3, value));
        if (v < agedDamage) {
            agedDamage = v;
            setChangedAndSync();
        }
    }

    public void setJam(int ticks) {
        // Negative ticks clamp to 0, which clears the jam so toggle accepts again.
        this.jam = Math.max(0, ticks);
        setChangedAndSync();
    }

    /** Opens the door without animation. */
    public void setOpenAtRest() {
        this.open = true;
        // Moving startTick to the far past makes moving() false and elapsed large, so serverTick
        // switches the collision to open on its next run without playing any motion sounds.
        this.startTick = -10_000L;
        setChangedAndSync();
    }

    public int damageStage() {
        return damageStage;
    }

    public void setDamageStage(int stage) {
        int clamped = Math.max(0, Math.min(3, stage));
        if (clamped == damageStage) return;
        this.damageStage = clamped;
        setChangedAndSync();
    }

    /** Toggles the door while bypassing the lock. */
    public boolean keyToggle(@Nullable Player player) {
        viaKey = true;
        // viaKey is reset in finally even if toggle throws, so the lock bypass lasts only for this
        // one call.
        try {
            return toggle(player);
        } finally {
            viaKey = false;
        }
    }

    public BunkerDoorKind kind() {
        // Falls back to CLASSIC_SINGLE when the current block is not a BunkerDoorBlock.
        return getBlockState().getBlock() instanceof BunkerDoorBlock block
                ? block.kind()
                : BunkerDoorKind.CLASSIC_SINGLE;
    }

    public boolean isOpen() {
        return open;
    }

    /** Game time at which the current motion started. */
    public long startTick() {
        return startTick;
    }

    /** Ticks since the current motion started, including the partial tick. */
    public float elapsed(float partialTick) {
        // Without a level this returns a value beyond any motion length, so callers see the door
        // at rest.
        if (level == null) return 10_000f;
        return level.getGameTime() - startTick + partialTick;
    }

    public boolean moving() {
        // Uses the length for the current direction, for example SWING_SINGLE opening lasts 84 + 8
        // = 92 ticks.
        return level != null && level.getGameTime() - startTick < kind().motion().totalTicks(open);
    }

    /**
     * Toggles the door on the server. Returns false if the door is moving, jammed,
     * access is denied or it is locked.
     */
    public boolean toggle(@Nullable Player opener) {
        // Only the server toggles, and never mid-motion; a jam is checked before access and lock
        // so only a jam reports a message.
        if (!(level instanceof ServerLevel serverLevel) || moving()) return false;
        if (jam > 0) {
            if (opener != null) opener.sendOverlayMessage(Component.translatable("message.b7_furniture.roller.jammed"));
            return false;
        }
        if (!BunkerDoorAccess.allowsToggle(serverLevel, worldPosition)) {
            return false;
        }
        // The lock is ignored only while keyToggle has set viaKey.
        if (locked && !viaKey) return false;
        open = !open;
        // All later timing in serverTick and in rendering counts from this tick.
        startTick = serverLevel.getGameTime();
        BunkerDoorBlock block = (BunkerDoorBlock) getBlockState().getBlock();
        Direction facing = getBlockState().getValue(BunkerDoorBlock.FACING);
        // without a delayed close collision, the collision closes right away
        if (!open && kind().motion().closeCollisionTick() <= 0) {
            block.setOpenState(serverLevel, worldPosition, facing, false);
        }
        // Mechanical kinds get their tick-0 sounds here, because serverTick only plays sounds for
        // elapsed above 0.
        if (!kind().mechanical()) {
            serverLevel.playSound(null, soundCentre(), DekoDoors.bunker(this.kind(), open).get(),
                    SoundSource.BLOCKS, 1.6f, 1.0f);
        } else {
            mechanicalSounds(serverLevel, 0);
        }
        serverLevel.gameEvent(opener, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, worldPosition);
        setChangedAndSync();
        return true;
    }

    public void setPowered(boolean value) {
        if (value == powered) {
            return;
        }
        powered = value;
        // Toggles only when power and open state differ; if toggle refuses (moving, jammed,
        // locked, denied), the request is kept for serverTick.
        if (open != value && !toggle(null)) {
            // retried in serverTick once the current motion has finished
            pendingToggle = true;
        }
        setChanged();
    }

    // --- sound --------------------------------------------------------------

    /** Horizontal centre cell of the door, used as sound origin. */
    private BlockPos soundCentre() {
        BunkerDoorKind kind = kind();
        Direction facing = getBlockState().getValue(BunkerDoorBlock.FACING);
        // Picks the middle column, (width - 1) / 2, so widths 3 and 4 both use column 1.
        return worldPosition.offset(
                BunkerDoorShapes.cellOffset(facing, (kind.width() - 1) / 2, 0, 0));
    }

    /** Plays the sounds of a mechanical door that are due at the given tick of its motion. */
    private void mechanicalSounds(ServerLevel serverLevel, long elapsed) {
        BunkerDoorMotion motion = kind().motion();
        BlockPos centre = soundCentre();
        // Rolling doors hand all their sounds to RollerSounds.
        if (motion.isRoll()) {
            RollerSounds.play(serverLevel, centre, motion, open, elapsed);
            return;
        }
        if (open) {
            // Each sound fires on an exact tick, so it plays once per motion; the unlock click
            // comes 3 ticks before unlockEnd, for example tick 27 for SWING_DOUBLE and tick 11 for
            // SLIDE_DOUBLE.
            if (elapsed == Math.max(0, motion.unlockEnd() - 3)) {
                serverLevel.playSound(null, centre, DekoDoors.MECH_UNLOCK.get(), SoundSource.BLOCKS, 1.4f, 1.0f);
            }
            if (elapsed == motion.moveStart()) {
                // The move sound is chosen by direction and span, for example 98 - 38 = 60 ticks
                // for SWING_DOUBLE.
                int openSpan = motion.moveEnd() - motion.moveStart();
                serverLevel.playSound(null, centre, DekoDoors.mechanicalMove(true, openSpan).get(), SoundSource.BLOCKS, 1.5f, 1.0f);
            }
        } else {
            if (elapsed == 0) {
                // Closing starts moving at tick 0, so the span is closeMoveEnd itself.
                int closeSpan = motion.closeMoveEnd();
                serverLevel.playSound(null, centre, DekoDoors.mechanicalMove(false, closeSpan).get(), SoundSource.BLOCKS, 2.0f, 1.0f);
            }
            // The lock click for SWING_DOUBLE comes at 86 - 3 = 83.
            if (elapsed == Math.max(0, motion.lockEnd() - 3)) {
                serverLevel.playSound(null, centre, DekoDoors.MECH_UNLOCK.get(), SoundSource.BLOCKS, 1.4f, 0.9f);
            }
        }
    }

    // --- ticking ------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, BunkerDoorBlockEntity door) {
        // Runs on server ticks only; it does the one-time setup or the aged damage coupling, then
        // sounds, collision switching and the deferred toggle.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // one-time setup once the assembly is ready
        if (door.fresh && B7TuerVoll.bereit(level, pos, state)) {
            // fresh is cleared before the setup so it runs once; the else-if keeps the coupling to
            // a later tick than the setup.
            door.fresh = false;
            door.setChanged();
            if (door.kind().garage()) {
                GarageAging.apply(serverLevel, pos, state, door);
            }
            if (door.kind().isRoller()) {
                RollerFront.clear(serverLevel, pos, state);
            }
        } else if (!door.hpCoupled && door.agedDamage > 0
                && door.kind().garage() && CORE) {
            // Done once per door; markHpCoupled persists the flag so it is not repeated after
            // reload.
            RollerCoreBridge.coupleAgedDamage(serverLevel, pos, door.agedDamage);
            door.markHpCoupled();
        }
        long elapsed = serverLevel.getGameTime() - door.startTick;
        // elapsed > 0 skips tick 0, which toggle already covered, and the upper bound stops sounds
        // once the motion and settling end.
        if (elapsed > 0 && door.kind().mechanical()
                && elapsed <= door.kind().motion().totalTicks(door.open)) {
            door.mechanicalSounds(serverLevel, elapsed);
        }
        // switch the collision at the ticks given by the motion
        BunkerDoorKind kind = door.kind();
        // The block state check keeps the collision from being set again on every later tick.
        if (door.open && elapsed >= kind.motion().openCollisionTick()
                && !state.getValue(BunkerDoorBlock.OPEN)) {
            ((BunkerDoorBlock) state.getBlock()).setOpenState(serverLevel, pos, state.getValue(BunkerDoorBlock.FACING), true);
        }
        // Only motions with a positive closeCollisionTick delay the close here; a jam holds the
        // collision open.
        if (!door.open && door.jam == 0 && kind.motion().closeCollisionTick() > 0
                && elapsed >= kind.motion().closeCollisionTick() && state.getValue(BunkerDoorBlock.OPEN)) {
            ((BunkerDoorBlock) state.getBlock()).setOpenState(serverLevel, pos, state.getValue(BunkerDoorBlock.FACING), false);
        }
        // The flag is cleared before the retry, so a retry that fails again is not attempted a
        // second time.
        if (door.pendingToggle && elapsed >= kind.motion().totalTicks(door.open)) {
            door.pendingToggle = false;
            if (door.open != door.powered) {
                door.toggle(null);
            }
        }
    }

    // --- persistence --------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Every field except viaKey is written; loadAdditional reads the same keys back.
        output.putBoolean(OPEN_KEY, open);
        output.putLong(START_KEY, startTick);
        output.putBoolean(POWERED_KEY, powered);
        output.putBoolean(LOCKED_KEY, locked);
        output.putInt(DAMAGE_KEY, damageStage);
        output.putBoolean(FRESH_KEY, fresh);
        output.putInt(AGED_KEY, agedDamage);
        output.putInt(JAM_KEY, jam);
        output.putBoolean(HPC_KEY, hpCoupled);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        open = input.getBooleanOr(OPEN_KEY, false);
        // Same far-past default as the field, so a door without a saved start tick loads at rest.
        startTick = input.getLongOr(START_KEY, -10_000L);
        powered = input.getBooleanOr(POWERED_KEY, false);
        // without a saved value the default from the constructor stays
        locked = input.getBooleanOr(LOCKED_KEY, locked);
        damageStage = input.getIntOr(DAMAGE_KEY, 0);
        // doors saved without the marker count as already set up
        fresh = input.getBooleanOr(FRESH_KEY, false);
        agedDamage = input.getIntOr(AGED_KEY, 0);
        jam = input.getIntOr(JAM_KEY, 0);
        hpCoupled = input.getBooleanOr(HPC_KEY, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom fields as a save, which keeps their animation clock and
        // lock in step.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void setChangedAndSync() {
        setChanged();
        // Only the server sends the block update; UPDATE_CLIENTS notifies clients that load the
        // new data.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}

package de.calsator.deko.roller;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.bunker.BunkerDoorKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Read/acting API for VR grab-and-drag. `push` re-validates reach, existence and the seal before driving the gate. */
public final class RollerVrApi {

    /** Max reach for server-side actions. */
    public static final double REACH = 6.5;

    private RollerVrApi() {}

    /** The roller gate whose master column owns `pos`, or {@code null} when `pos` is no roller door. */
    public static @Nullable BunkerDoorBlockEntity gate(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any cell of a roller gate resolves through its master column to the same block entity;
        // other blocks and non-roller bunker doors give null.
        if (!(state.getBlock() instanceof BunkerDoorBlock door) || !door.kind().isRoller()) {
            return null;
        }
        return level.getBlockEntity(door.masterPos(pos, state)) instanceof BunkerDoorBlockEntity gate ? gate : null;
    }

    /** The gate's lift fraction at {@code partialTick}. A jammed gate reports its jam height as a fraction of the
     *  opening height. */
    public static float lift(BunkerDoorBlockEntity gate, float partialTick) {
        BunkerDoorKind kind = gate.kind();
        if (gate.jam() > 0) {
            // Math.max(1, ...) keeps a zero opening height from dividing by zero, and the result
            // is capped at 1. For example, jam 2 on an opening of 4 gives 0.5.
            return Math.min(1f, (float) gate.jam() / Math.max(1, kind.openingHeight()));
        }
        return kind.motion().move(gate.elapsed(partialTick), gate.isOpen());
    }

    /** The lift-handle box at the gate's current height, spanning the gate's width; null when `pos` is no roller
     *  gate. */
    public static @Nullable AABB handle(BlockGetter level, BlockPos pos, float partialTick) {
        BunkerDoorBlockEntity gate = gate(level, pos);
        if (gate == null) {
            return null;
        }
        BlockState state = gate.getBlockState();
        BunkerDoorBlock block = (BunkerDoorBlock) state.getBlock();
        BunkerDoorKind kind = block.kind();
        Direction facing = state.getValue(BunkerDoorBlock.FACING);
        BlockPos master = gate.getBlockPos();
        // The rightmost cell is width - 1 cells from the master. The span covers master through
        // right inclusive, on whichever side of the master that cell lies.
        BlockPos right = block.cellPos(master, facing, kind.width() - 1);
        double y = master.getY() + lift(gate, partialTick) * kind.openingHeight();
        AABB span = AABB.encapsulatingFullBlocks(master, right);
        double cx = (span.minX + span.maxX) / 2;
        double cz = (span.minZ + span.maxZ) / 2;
        // The handle is 0.25 high and 0.4 deep across the door plane, centred in it, and runs the
        // full width along the door's own axis.
        return facing.getAxis() == Direction.Axis.Z
                ? new AABB(span.minX, y, cz - 0.20, span.maxX, y + 0.25, cz + 0.20)
                : new AABB(cx - 0.20, y, span.minZ, cx + 0.20, y + 0.25, span.maxZ);
    }

    /** True when the player's eye is within {@link #REACH} of `pos`. */
    public static boolean inReach(Player player, BlockPos pos) {
        // Squared distances avoid a square root: 6.5 * 6.5 = 42.25, measured from the eye to the
        // block centre.
        return player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= REACH * REACH;
    }

    /** Drives the gate against the player's push after re-validating reach; a sealed door refuses via the lock.
     *  Returns whether the push was answered. */
    public static boolean push(ServerPlayer player, BlockPos pos, boolean open) {
        if (!(player.level() instanceof ServerLevel level) || !inReach(player, pos)) {
            return false;
        }
        BunkerDoorBlockEntity gate = gate(level, pos);
        if (gate == null) {
            return false;
        }
        // The seal is looked up at the master, but the refusal is reported at the pushed cell.
        if (RollerLock.isSealed(level, gate.getBlockPos())) {
            RollerLock.refused(level, player, pos);
            return false;
        }
        // A gate at rest in the requested state counts as answered without a toggle. Otherwise
        // toggle's result is returned, even while the gate is still moving.
        return gate.isOpen() == open && !gate.moving() ? true : gate.toggle(player);
    }

    /** Seals or releases via the shared `RollerLock` handler. */
    public static void lockGesture(ServerPlayer player, BlockPos pos, boolean seal) {
        // Seal maps to action 1 and release to action 2, the same codes as the lock screen's
        // buttons.
        RollerLock.handle(player, new RollerLock.LockRequest(pos, seal ? 1 : 2));
    }

    /** True when the player may lock the door. */
    public static boolean mayLock(Player player, ServerLevel level, BlockPos pos) {
        return RollerLock.isAuthorized(player, level, pos);
    }
}

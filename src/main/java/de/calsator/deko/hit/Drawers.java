/*
 * Decides whether a hit block has something closed, and opens it. Both checks try the same kinds
 * in the same order: a motion block entity, a furniture block entity, a machine block with a
 * state, then any block with an OPEN property. Only the first matching kind is used. When the hit
 * has no player, the nearest player in range drives the opening and receives any machine loot.
 * Valuables are kept to one drop per machine through Marks.
 */
package de.calsator.deko.hit;

import de.calsator.deko.machine.MachineBlock;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;
import de.ixvenia.dtcdecor.furniture.FurnitureData;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Opens drawers on a hit: motion block entities and furniture move their first moving part,
 * machines switch to their open state and drop valuables, and plain blocks with an
 * {@code OPEN} property open and schedule a tick. Every successful opening plays the cash ding.
 */
final class Drawers {
    /** nearest-player search for a helper driver */
    private static final double HELPER_RANGE = 24.0;

    private Drawers() {
    }

    /**
     * Whether this block has something closed that a hit could open.
     */
    static boolean closed(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // The block entity is checked before the block, so a motion or furniture entity decides
        // the answer even when the block is also a machine or has OPEN.
        final BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof MotionBlockEntity motion) {
            final int part = firstMovingPart(motion);
            // It counts as closed only with a moving part and no part open yet; one open part
            // makes the whole block count as open.
            return part >= 0 && !motion.anyOpen();
        }
        if (entity instanceof FurnitureBlockEntity furniture) {
            final int part = firstMovingPart(furniture);
            return part >= 0 && !furniture.anyOpen();
        }
        if (state.getBlock() instanceof MachineBlock machine) {
            // A machine without a state never counts as closed; state 0 is closed, and open
            // switches to state 1.
            return machine.state != null && machine.machineState(state) == 0;
        }
        if (state.hasProperty(BlockStateProperties.OPEN)) {
            return !state.getValue(BlockStateProperties.OPEN);
        }
        return false;
    }

    /**
     * @return whether something was opened
     */
    static boolean open(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        @Nullable final ServerPlayer player
    ) {
        // A null player falls back to the nearest player within HELPER_RANGE, which may itself be
        // null.
        final ServerPlayer driver = player != null ? player : nearest(level, pos);
        final BlockEntity entity = level.getBlockEntity(pos);
        boolean handled = false;
        if (entity instanceof MotionBlockEntity motion) {
            final int part = firstMovingPart(motion);
            if (part >= 0) {
                // Loot is revealed for the part before that part is moved.
                LootBridge.reveal(driver, pos, part);
                motion.apply(driver, part, 255, 1.6f, true);
                // It counts as handled only if the part reports a positive amount after apply, so
                // a part that did not move gives no ding.
                handled = motion.amount(part) > 0;
            }
        } else if (entity instanceof FurnitureBlockEntity furniture) {
            final int part = firstMovingPart(furniture);
            if (part >= 0) {
                LootBridge.reveal(driver, pos, part);
                furniture.applyMotion(driver, part, 255, 1.6f, true);
                handled = furniture.openness(part) > 0;
            }
        } else if (state.getBlock() instanceof MachineBlock machine
            && machine.state != null) {
            machine.setMachineState(level, pos, state, 1);
            level.playSound(
                null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.7f, 1.1f
            );
            // Contents need a driver: with no player nearby the machine still opens and dings but
            // drops nothing.
            spawnContents(level, pos, state, machine, driver);
            handled = true;
        } else if (state.hasProperty(BlockStateProperties.OPEN)
            && !state.getValue(BlockStateProperties.OPEN)) {
            // UPDATE_ALL sends both neighbor updates and client updates.
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, true), Block.UPDATE_ALL);
            // scheduled tick in five seconds
            level.scheduleTick(pos, state.getBlock(), 100);
            // The butcher drawer sound is used when it is registered; otherwise the vanilla iron
            // trapdoor sound plays.
            level.playSound(
                null, pos,
                BuiltInRegistries.SOUND_EVENT.getOptional(
                    Identifier.parse("b7_butcher:drawer_open")
                ).orElse(SoundEvents.IRON_TRAPDOOR_OPEN),
                SoundSource.BLOCKS, 0.8f, 1.0f
            );
            handled = true;
        }
        if (handled) {
            final RandomSource random = level.getRandom();
            // The ding pitch varies per opening between 0.96 and 1.04, that is 0.96 plus up to
            // 0.08.
            level.playSound(
                null, pos, DekoHits.DING.get(),
                SoundSource.BLOCKS, 1.0f, 0.96f + random.nextFloat() * 0.08f
            );
        }
        return handled;
    }

    /**
     * Returns the first part with a non-null motion, or -1 when there is none; closed and open
     * both treat -1 as nothing to open.
     */
    private static int firstMovingPart(final MotionBlockEntity register) {
        for (int part = 0; part < register.count(); part++) {
            if (register.motion(part) != null) {
                return part;
            }
        }
        return -1;
    }

    /**
     * Index of the first part that moves, or -1 if the furniture has no data or no moving part.
     */
    private static int firstMovingPart(final FurnitureBlockEntity furniture) {
        final FurnitureData.Furniture data = furniture.data();
        if (data == null) {
            return -1;
        }
        final List<FurnitureData.Part> parts = data.parts();
        // The loop stops at the shorter of the data's part list and the entity's part count, so a
        // data part without a matching entity part is never chosen.
        for (int index = 0; index < parts.size() && index < furniture.partCount(); index++) {
            if (parts.get(index).moves()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The nearest player within range, used as driver when the hit has no player.
     */
    private static @Nullable ServerPlayer nearest(final ServerLevel level, final BlockPos pos) {
        // Distance is measured from the block centre; a result that is not a ServerPlayer becomes
        // null.
        return level.getNearestPlayer(
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, HELPER_RANGE, false
        ) instanceof ServerPlayer best ? best : null;
    }

    /**
     * Drops rolled valuables out of the machine's front, once per machine anchor and only for
     * real players.
     */
    private static void spawnContents(
        final ServerLevel level,
        final BlockPos clicked,
        final BlockState state,
        final MachineBlock machine,
        @Nullable final ServerPlayer player
    ) {
        // Marks are keyed by the anchor, so hitting any part of a multi-block machine reads the
        // same record and loot drops once per machine.
        final BlockPos anchor = machine.anchorOf(clicked, state);
        if (player == null || Marks.emptied(level, anchor)) {
            return;
        }
        // The mark is set before rolling, so a roll that yields nothing still leaves the machine
        // marked as emptied.
        Marks.markEmptied(level, anchor);
        final List<ItemStack> loot = LootBridge.roll(player, level, clicked, "valuables");
        if (loot.isEmpty()) {
            return;
        }
        // A machine without FACING drops toward north.
        final Direction facing = state.hasProperty(MachineBlock.FACING)
            ? state.getValue(MachineBlock.FACING)
            : Direction.NORTH;
        // For example, facing east (step x 1, z 0) with the block centre at (10.5, 64.5, 3.5), the
        // mouth is at (10.8, 64.95, 3.5).
        final Vec3 mouth = Vec3.atCenterOf(clicked).add(
            facing.getStepX() * 0.3, 0.45, facing.getStepZ() * 0.3
        );
        final RandomSource random = level.getRandom();
        int spawned = 0;
        for (final ItemStack stack : loot) {
            // Empty stacks are skipped before the counter moves, so they use none of the six
            // slots; stacks after the sixth are counted and skipped.
            if (stack.isEmpty() || spawned++ >= 6) {
                continue; // six items at most
            }
            // Each item starts within 0.15 of the mouth on x and z and gets its own copy of the
            // stack.
            final ItemEntity item = new ItemEntity(
                level,
                mouth.x + (random.nextDouble() - 0.5) * 0.3,
                mouth.y,
                mouth.z + (random.nextDouble() - 0.5) * 0.3,
                stack.copy()
            );
            // Items pop out at 0.12 upward and 0.04 toward the front, jittered by up to 0.02
            // either way on x and z.
            item.setDeltaMovement(
                facing.getStepX() * 0.04 + (random.nextDouble() - 0.5) * 0.04,
                0.12,
                facing.getStepZ() * 0.04 + (random.nextDouble() - 0.5) * 0.04
            );
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }
}

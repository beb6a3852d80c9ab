/*
 * A wall-mounted switch that operates the nearest roller gate within RANGE blocks. On the server,
 * use finds the gate and refuses if the gate is sealed. Sneaking toggles the gate's bolt;
 * otherwise it asks the gate to toggle and copies the gate's new open state into ON. Placement is
 * allowed only on side faces with sturdy support behind, and the block turns to air once that
 * support is gone. findGate scans the surrounding cube, groups door parts by master and prefers
 * gates that have shaft parts.
 */
package de.calsator.deko.roller;

import com.mojang.serialization.MapCodec;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Der Master-Schalter der Ladezone. Wird an einer Wand montiert und schaltet das nächste
 * Walzen-Tor in {@link #RANGE} Blöcken Umkreis.
 */
public final class RollerKeySwitchBlock extends HorizontalDirectionalBlock {

    /** Der sichtbare Zustand des Schalters — folgt dem Tor nach jedem Umschalten. */
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /** Die Tor-Suche rund um den Klotz. */
    public static final int RANGE = 4;

    public RollerKeySwitchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // ON starts false and changes only after a successful toggle in useWithoutItem.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ON, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec carries no fields and always yields this same block instance.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ON);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // der Klotz-Korpus an der Wand
        return switch (state.getValue(FACING)) {
            // FACING points away from the wall, so the 3-pixel body sits on the opposite side:
            // SOUTH gives z 0..3, against the north neighbour; the default branch is NORTH, giving
            // z 13..16.
            case SOUTH -> box(3, 2, 0, 13, 14, 3);
            case WEST -> box(13, 2, 3, 16, 14, 13);
            case EAST -> box(0, 2, 3, 3, 14, 13);
            default -> box(3, 2, 13, 13, 14, 16);
        };
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        var face = context.getClickedFace();
        // Top and bottom faces lie on the Y axis; returning null cancels the placement.
        if (face.getAxis() == Direction.Axis.Y) {
            return null;
        }
        // nur an einer Wand, nicht am Boden oder an der Decke
        var state = defaultBlockState().setValue(FACING, face);
        // FACING becomes the clicked face, so the supporting block is the one that was clicked; if
        // it cannot hold the switch, placement is refused.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        var facing = state.getValue(FACING);
        // The neighbour behind the switch must be able to support a centred attachment on its face
        // toward the switch.
        return canSupportCenter(level, pos.relative(facing.getOpposite()), facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighbor,
                                     BlockState neighborState, RandomSource random) {
        // Every neighbour update re-checks support, and a switch without support becomes air.
        return !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, side, neighbor, neighborState, random);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success; the gate search and all state changes run on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        var gate = findGate(level, pos);
        if (gate == null) {
            player.sendOverlayMessage(Component.translatable("message.b7_furniture.roller.no_gate"));
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.6f, 0.6f);
            // With no gate in range, the player gets a message and a low-pitched click, and the
            // switch state stays as it is.
            return InteractionResult.CONSUME;
        }
        // versiegelt: der Schalter verweigert jede Bedienung
        if (level instanceof ServerLevel server && RollerLock.isSealed(server, gate.getBlockPos())) {
            // The seal check comes before the sneak branch, so a sealed gate can be neither bolted
            // nor toggled from here.
            RollerLock.refused(server, player, pos);
            return InteractionResult.CONSUME;
        }
        // Sneaking changes only the bolt; the gate does not move and ON is not updated.
        if (player.isShiftKeyDown()) {
            // mit Schleichen wird der Bolzen des Tores umgeschaltet
            gate.setLocked(!gate.isLocked());
            player.sendOverlayMessage(Component.translatable(gate.isLocked()
                    ? "message.b7_furniture.roller.bolted" : "message.b7_furniture.roller.unbolted"));
            level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.8f, 0.7f);
            return InteractionResult.SUCCESS_SERVER;
        }
        // busy → das Tor bleibt, wie es ist, KEIN Klick-Ton
        if (!gate.keyToggle(player)) {
            // keyToggle returned false, so the gate is busy; no sound plays and ON is left
            // unchanged.
            player.sendOverlayMessage(Component.translatable("message.b7_furniture.roller.busy"));
            return InteractionResult.CONSUME;
        }
        // The pitch reflects the gate's new state: 0.9 when it is now open, 0.7 when it is closed.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.8f,
                gate.isOpen() ? 0.9f : 0.7f);
        // den Schalter auf den neuen Tor-Zustand stellen
        level.setBlock(pos, state.setValue(ON, gate.isOpen()), Block.UPDATE_CLIENTS);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Sucht das Walzen-Tor zum Schalter: je Tor-Master wird der mittlere quadrierte Abstand seiner
     * Parts mit SCHACHT-Anteil gemittelt, das kleinste Mittel gewinnt. Tore ohne solche Parts gelten
     * nur als Fallback. Bei Gleichstand entscheidet die kleinere Position.
     */
    public static @Nullable BunkerDoorBlockEntity findGate(Level level, BlockPos pos) {
        // Both maps hold, per gate master, {sum of squared distances, part count}; shaft collects
        // only parts that pass the cell-height test.
        var shaft = new HashMap<BlockPos, double[]>();
        var any = new HashMap<BlockPos, double[]>();
        var cursor = new BlockPos.MutableBlockPos();
        for (var dx = -RANGE; dx <= RANGE; dx++) {
            for (var dy = -RANGE; dy <= RANGE; dy++) {
                for (var dz = -RANGE; dz <= RANGE; dz++) {
                    cursor.setWithOffset(pos, dx, dy, dz);
                    // Positions in chunks that are not loaded are skipped.
                    if (!level.hasChunkAt(cursor)) {
                        continue;
                    }
                    var state = level.getBlockState(cursor);
                    if (!(state.getBlock() instanceof BunkerDoorBlock block) || !block.kind().isRoller()) {
                        continue;
                    }
                    // This is the squared offset from the switch, e.g. an offset of (2, 1, 0)
                    // gives 5.
                    var dist = dx * dx + dy * dy + dz * dz;
                    // All parts of one gate resolve to the same master, so their distances add up
                    // under one key.
                    var master = block.masterPos(cursor.immutable(), state);
                    any.computeIfAbsent(master, key -> new double[2])[0] += dist;
                    any.get(master)[1]++;
                    // PART is clamped to partCount - 1, so a larger value still indexes a valid
                    // cell.
                    var part = Math.min((int) state.getValue(BunkerDoorBlock.PART), block.kind().partCount() - 1);
                    // A part counts as a shaft part when the second value of its cell is below
                    // openingHeight.
                    if (block.kind().cells().get(part)[1] < block.kind().openingHeight()) {
                        shaft.computeIfAbsent(master, key -> new double[2])[0] += dist;
                        shaft.get(master)[1]++;
                    }
                }
            }
        }
        BlockPos best = null;
        var bestScore = Double.MAX_VALUE;
        for (var entry : any.entrySet()) {
            // ein Tor ohne Schacht-Parts verliert gegen jedes mit Schacht
            var withShaft = shaft.get(entry.getKey());
            // The score is the mean squared distance. Example: shaft parts at 4 and 10 give 7,
            // while a gate without shaft parts and a mean of 2 scores 1002. With RANGE 4 no
            // squared distance exceeds 48, so the 1000 offset always puts shaft-less gates last.
            var score = withShaft != null ? withShaft[0] / withShaft[1]
                    : 1000 + entry.getValue()[0] / entry.getValue()[1];
            // On equal scores, the master with the smaller packed asLong value wins, which keeps
            // the choice independent of HashMap iteration order.
            if (score < bestScore || (score == bestScore && (best == null || entry.getKey().asLong() < best.asLong()))) {
                bestScore = score;
                best = entry.getKey();
            }
        }
        if (best == null) {
            return null;
        }
        // The chosen master must hold a BunkerDoorBlockEntity; otherwise the switch reports that
        // no gate was found.
        return level.getBlockEntity(best) instanceof BunkerDoorBlockEntity gate ? gate : null;
    }

}

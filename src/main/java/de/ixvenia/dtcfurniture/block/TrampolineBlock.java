/*
 * Keeps a trampoline's TRAMPOLINE_SHAPE property in step with nearby trampolines. The shape is
 * computed by shapeAt on placement and again after each horizontal neighbor update, and it is
 * turned with the block by rotate and mirror. Landing entities take no fall damage unless they
 * suppress bouncing.
 */
package de.ixvenia.dtcfurniture.block;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The trampoline. Its mat shape follows the neighboring trampolines and is
 * updated whenever a horizontal neighbor changes.
 */
public class TrampolineBlock extends FurnitureBlock {

    public TrampolineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Entities that suppress bouncing land normally; all others land without
     * fall damage.
     */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        if (entity.isSuppressingBounce()) {
            super.fallOn(level, state, pos, entity, fallDistance);
            return;
        }
        // A damage multiplier of 0 scales the fall damage to nothing, and super.fallOn is skipped
        // so its own handling does not run.
        entity.causeFallDamage(fallDistance, 0f, level.damageSources().fall());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A null from super means placement is refused, and it is passed on unchanged.
        BlockState state = super.getStateForPlacement(context);
        return state == null ? null : withShape(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighborPos, BlockState neighbor,
                                     RandomSource random) {
        // super runs first so its own state changes are kept before the mat is recomputed.
        state = super.updateShape(state, level, ticks, pos, side, neighborPos, neighbor, random);
        // Only a horizontal neighbor can change the mat.
        return side.getAxis().isHorizontal() ? withShape(state, level, pos) : state;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The shape names world directions, so a rotated or mirrored block must turn it too, or
        // its sides and legs would face the wrong neighbors.
        return state.setValue(FurnitureProps.TRAMPOLINE_SHAPE,
            state.getValue(FurnitureProps.TRAMPOLINE_SHAPE).rotate(rotation));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FurnitureProps.TRAMPOLINE_SHAPE,
            state.getValue(FurnitureProps.TRAMPOLINE_SHAPE).mirror(mirror));
    }

    private static BlockState withShape(BlockState state, BlockGetter level, BlockPos pos) {
        // States without the shape property are returned as they are.
        return state.hasProperty(FurnitureProps.TRAMPOLINE_SHAPE)
            ? state.setValue(FurnitureProps.TRAMPOLINE_SHAPE, shapeAt(level, pos))
            : state;
    }

    /**
     * The mat this block draws for its neighborhood: one side per horizontal
     * neighbor that is another trampoline, and one leg per corner whose two
     * sides are connected but whose diagonal block is not a trampoline.
     */
    public static TrampolineShape shapeAt(BlockGetter level, BlockPos pos) {
        // Example: trampolines north and east with a non-trampoline at the north-east diagonal
        // give sides NORTH and EAST and leg NORTHEAST, which is NORTH_EAST_WITH_LEG_NORTHEAST.
        // With a trampoline on that diagonal, the leg is dropped and the shape is NORTH_EAST.
        EnumSet<Direction> connected = EnumSet.noneOf(Direction.class);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isTrampoline(level, pos.relative(direction))) connected.add(direction);
        }
        EnumSet<TrampolineShape.Corner> legs = EnumSet.noneOf(TrampolineShape.Corner.class);
        for (TrampolineShape.Corner corner : TrampolineShape.Corner.values()) {
            if (connected.contains(corner.a) && connected.contains(corner.b)
                && !isTrampoline(level, pos.relative(corner.a).relative(corner.b)))
                legs.add(corner);
        }
        return TrampolineShape.of(connected, legs);
    }

    private static boolean isTrampoline(BlockGetter level, BlockPos pos) {
        // instanceof also counts subclasses of TrampolineBlock as trampolines.
        return level.getBlockState(pos).getBlock() instanceof TrampolineBlock;
    }
}

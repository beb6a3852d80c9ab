/*
 * Builds a standing sign's outline from a column plus a plate, precomputing one shape per
 * horizontal facing in the constructor, so getShape is an array lookup. Placement turns the sign
 * toward the player and sets waterlogging. The block drops to air when the block beneath can no
 * longer hold it. Collision reuses the same shape through SignBase.
 */
package de.calsator.deko.sign;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Free-standing post sign: a column carrying the plate. Grave signs get a
 * crossbar on their column. The sign faces the placing player.
 */
public final class PostSign extends SignBase {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	/**
	 * Indexed by Direction.get2DDataValue, 0 to 3; the same number serves as the quarter-turn
	 * count for boxQ.
	 */
	private final VoxelShape[] shapes = new VoxelShape[4];

	public PostSign(SignKind kind, BlockBehaviour.Properties properties) {
		super(kind, properties);
		// Column height in pixels: 15 for grave signs, the plate's bottom for two-sided kinds so
		// the column stops under the plate, otherwise the plate's top.
		double columnTop = kind == SignKind.GRAVE ? 15 : (kind.twoSided() ? kind.plateY() : kind.plateY() + kind.plateH());
		for (int facing = 0; facing < 4; facing++) {
			// The plate spans from the text plane back by the kind's depth.
			double front = 8 + kind.textZ();
			// Example: textZ 1 and depth 2 give front 9 and back 7, a plate two pixels thick
			// behind the text plane.
			double back = front - kind.depth();
			VoxelShape shape = Shapes.or(
					boxQ(7, 0, 7, 9, columnTop, 9, facing),
					boxQ(8 - kind.plateW() / 2.0, kind.plateY(), back, 8 + kind.plateW() / 2.0, kind.plateY() + kind.plateH(), front, facing));
			if (kind == SignKind.GRAVE) {
				// Crossbar of the grave cross.
				shape = Shapes.or(shape, boxQ(4, 10, 7, 12, 12, 9, facing));
			}
			shapes[facing] = shape;
		}
		// Defaults face south, tone and wear 0, dry; getStateForPlacement overrides facing and
		// waterlogging.
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.SOUTH)
				.setValue(TONE, 0)
				.setValue(WEAR, 0)
				.setValue(WATERLOGGED, false));
	}

	/** Mobs do not path through a post sign. */
	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		return false;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, TONE, WEAR, WATERLOGGED);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shapes[state.getValue(FACING).get2DDataValue()];
	}

	/** Needs a solid block or a sturdy top face below. */
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		BlockState belowState = level.getBlockState(below);
		// Either test suffices, so a solid block whose top face is not sturdy still holds the
		// sign.
		return belowState.isSolid() || belowState.isFaceSturdy(level, below, Direction.UP);
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Opposite of the player's look direction: a player looking north gets a south-facing
		// sign.
		return withFluid(defaultBlockState(), context)
				.setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
			BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		tickWater(state, level, ticks, pos);
		// The water tick is scheduled on every neighbour update; support is rechecked only for
		// updates coming from below.
		return direction == Direction.DOWN && !state.canSurvive(level, pos)
				? Blocks.AIR.defaultBlockState()
				: super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring applies the rotation the mirror gives for this facing, so FACING stays one of
		// the four horizontal values.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}

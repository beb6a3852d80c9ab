/*
 * Hanging sign whose outlines are precomputed for the four horizontal facings from the kind's
 * plate sizes, plus a thin rod up to the block above. It can only be placed on a block's
 * underside, turned to face the player, and turns to air when an update from above finds the
 * ceiling no longer holds it. Rotating and mirroring change only FACING, which also picks the
 * outline.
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Sign hanging from the underside of a block: the plate, laid out like a post sign's around the
 * text plane, and a hanger up to the block above. It faces the placing player.
 */
public final class HangingSign extends SignBase {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	/** Indexed by get2DDataValue, which is also the boxQ turn count, as in PostSign. */
	private final VoxelShape[] shapes = new VoxelShape[4];

	public HangingSign(SignKind kind, BlockBehaviour.Properties properties) {
		super(kind, properties);
		// The text plane sits textZ pixels from the cell centre and the plate reaches depth pixels
		// behind it; for example, textZ 1 and depth 2 give front 9 and back 7.
		double front = 8 + kind.textZ();
		double back = front - kind.depth();
		// The plate's upper edge is also where the hanger starts: a 2 by 2 pixel rod at the centre
		// (7 to 9), running up to 16.
		double top = kind.plateY() + kind.plateH();
		for (int facing = 0; facing < 4; facing++) {
			shapes[facing] = Shapes.or(
					boxQ(8 - kind.plateW() / 2.0, kind.plateY(), back, 8 + kind.plateW() / 2.0, top, front, facing),
					boxQ(7, top, 7, 9, 16, 9, facing));
		}
		// Placement overrides this facing; tone and wear start at 0.
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.SOUTH)
				.setValue(TONE, 0)
				.setValue(WEAR, 0)
				.setValue(WATERLOGGED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, TONE, WEAR, WATERLOGGED);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// get2DDataValue gives 0 to 3, matching the array filled in the constructor.
		return shapes[state.getValue(FACING).get2DDataValue()];
	}

	/** Needs a block above whose bottom face is sturdy. */
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos above = pos.above();
		BlockState ceiling = level.getBlockState(above);
		// Air above fails at once, before the sturdiness test.
		return !ceiling.isAir() && ceiling.isFaceSturdy(level, above, Direction.DOWN);
	}

	/** Only the underside of a block takes a hanging sign. */
	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A click on any other face returns null, so nothing is placed.
		if (context.getClickedFace() != Direction.DOWN) return null;
		// Taking the opposite of the player's horizontal direction makes the front face them; a
		// player looking north gets a sign facing south.
		return withFluid(defaultBlockState(), context)
				.setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
			BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Water is scheduled on every neighbour update, before the survival check.
		tickWater(state, level, ticks, pos);
		// Only an update from above is checked, because only the ceiling holds the sign; every
		// other direction goes to the base handling.
		return direction == Direction.UP && !state.canSurvive(level, pos)
				? Blocks.AIR.defaultBlockState()
				: super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is turned into a rotation for the current facing, so it goes through the
		// rotate override.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}

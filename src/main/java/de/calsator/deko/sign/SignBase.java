/*
 * Common base for sign blocks: tone, wear and waterlogging as block state, a SignBlockEntity at
 * each sign, and right-click handling. On right click it sends the player an editor or reader
 * payload, chosen by the entity's editable flag. Subclasses build their shapes with boxQ, which
 * turns a box by quarter turns, and plate, for wall-mounted plates. Collision reuses the outline
 * shape.
 */
package de.calsator.deko.sign;

import com.mojang.serialization.MapCodec;

import de.calsator.neofab.neoforge.network.PacketDistributor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Shared sign behavior: tone, wear and waterlogging. Right click opens the
 * editor on an editable sign and the read-only view otherwise.
 */
public abstract class SignBase extends BaseEntityBlock implements SimpleWaterloggedBlock {

	/**
	 * Tone 0 to 3 and wear 0 to 2; the creative tab variants stay within these bounds.
	 */
	public static final IntegerProperty TONE = IntegerProperty.create("tone", 0, 3);
	public static final IntegerProperty WEAR = IntegerProperty.create("wear", 0, 2);
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

	private final SignKind kind;

	protected SignBase(SignKind kind, BlockBehaviour.Properties properties) {
		super(properties);
		this.kind = kind;
	}

	public SignKind kind() {
		return kind;
	}

	@Override
	protected MapCodec<? extends SignBase> codec() {
		// The unit codec yields this same block instance and encodes no fields.
		return MapCodec.unit(this);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos worldPosition, BlockState blockState) {
		// Every kind uses the same block entity class; DekoSigns.SIGN lists all sign blocks as
		// valid for it.
		return new SignBlockEntity(worldPosition, blockState);
	}

	@Override
	protected FluidState getFluidState(BlockState state) {
		// A waterlogged sign reports a still water source as its fluid.
		return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
	}

	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		return true;
	}

	/** Sets WATERLOGGED from the fluid at the clicked position. */
	protected BlockState withFluid(BlockState state, BlockPlaceContext context) {
		FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
		// Placing into water sets WATERLOGGED true; any other fluid or air leaves it false.
		return state.setValue(WATERLOGGED, fluid.is(Fluids.WATER));
	}

	protected void tickWater(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos) {
		if (state.getValue(WATERLOGGED)) {
			// Schedules a water tick so water next to a waterlogged sign keeps spreading after
			// neighbour changes.
			ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
		}
	}

	/**
	 * Any other held item, or an empty hand, falls through to useWithoutItem.
	 */
	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Pass block items so they still place against the sign.
		return stack.getItem() instanceof BlockItem
				? InteractionResult.PASS : InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Without a sign entity, PASS lets other handling run.
		if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) return InteractionResult.PASS;
		// The client only reports success; the server alone picks the screen by sending a payload.
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (player instanceof ServerPlayer serverPlayer) {
			if (sign.editable()) {
				lastUse = "edit " + pos.toShortString();
				PacketDistributor.sendToPlayer(serverPlayer,
						new OpenSignEditorPayload(pos, sign.text()));
			} else {
				// Not editable: open the read-only view.
				lastUse = "read " + pos.toShortString();
				PacketDistributor.sendToPlayer(serverPlayer, new OpenSignReaderPayload(pos));
			}
		}
		// SUCCESS_SERVER is returned even when the player is not a ServerPlayer and nothing was
		// sent.
		return InteractionResult.SUCCESS_SERVER;
	}

	/** Last sign interaction: "edit" or "read" followed by the position. */
	public static volatile String lastUse = "";

	/**
	 * Rotates a box given in pixels by the given number of quarter turns around
	 * the block's vertical axis.
	 */
	protected static VoxelShape boxQ(double x1, double y1, double z1, double x2, double y2, double z2, int turns) {
		// turns & 3 folds any int into 0..3, so 4 leaves the box unchanged and -1 acts as 3.
		// Example, one turn: x 7..9, z 2..4 becomes x 12..14, z 7..9.
		double ax1 = x1, ax2 = x2, az1 = z1, az2 = z2;
		for (int i = 0; i < (turns & 3); i++) {
			// Quarter-turn mapping (x, z) -> (16 - z, x).
			double na1 = 16 - az2;
			// Taking 16 minus the old max as the new min, and 16 minus the old min as the new max,
			// keeps the x bounds ordered.
			double na2 = 16 - az1;
			az1 = ax1;
			az2 = ax2;
			ax1 = na1;
			ax2 = na2;
		}
		return Block.box(ax1, y1, az1, ax2, y2, az2);
	}

	/** Plate box for a wall mount facing the given direction. */
	protected static VoxelShape plate(float plateW, float plateY, float plateH, float depth, Direction facing) {
		// NORTH and any other value take no turn, with the plate's back on the z = 16 side.
		// Example: width 14, depth 2, facing NORTH gives x 1..15, z 14..16.
		int turns = switch (facing) {
			case SOUTH -> 2;
			case EAST -> 1;
			case WEST -> 3;
			default -> 0;
		};
		return boxQ(8 - plateW / 2, plateY, 16 - depth, 8 + plateW / 2, plateY + plateH, 16, turns);
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Entities collide with the same box players target.
		return getShape(state, level, pos, context);
	}
}

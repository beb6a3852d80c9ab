/*
 * Defines the block class built from catalogue specs: the spec decides which state properties
 * exist, and each state's hitbox is baked once from the spec's boxes. Construction must go through
 * create(), which puts the spec in a thread-local. createBlockStateDefinition runs inside the
 * Block constructor before the spec field is assigned, so it reads the spec from there. The
 * constructor then pins default values and fills the shape table. Placement picks facing,
 * attachment, axis and water from the click, and the rotation, lighting and fluid hooks consult
 * the spec or whether the state has the property.
 */
package de.ixvenia.dtcdecor.block;

import de.ixvenia.dtcdecor.furniture.FurnitureBlock;
import de.ixvenia.dtcdecor.furniture.FurnitureData;
import de.ixvenia.dtcdecor.spec.BlockSpec;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Data-driven decor block: the hitbox comes from the catalog boxes. Optionally: facing,
 * attachment (floor/wall/ceiling), axis (pillar), waterlogging and an open flag for moving furniture.
 */
public class DecorBlock extends Block implements SimpleWaterloggedBlock {

    // Shortcuts to the vanilla block state properties used by this block.
    public static final EnumProperty<Direction> HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * FACING allows all six directions and HORIZONTAL_FACING only four; at most one is added,
     * except that attached blocks use HORIZONTAL_FACING alongside ATTACH_FACE.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    public static final EnumProperty<AttachFace> ATTACH_FACE = BlockStateProperties.ATTACH_FACE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /** Passes the spec from {@link #create} to the state-definition hook during construction. */
    private static final ThreadLocal<BlockSpec> PENDING = new ThreadLocal<>();

    /**
     * Assigned only after super() returns, so it is still null while createBlockStateDefinition
     * runs; that hook reads PENDING instead.
     */
    protected final BlockSpec spec;

    /** Prebuilt hitbox per blockstate — lookups instead of rebuilding on every query. */
    private final Map<BlockState, VoxelShape> shapes = new IdentityHashMap<>();

    /** Builds the right class (crate, furniture or plain decor) for a spec. */
    public static DecorBlock create(BlockSpec spec, BlockBehaviour.Properties props) {
        // Must be set before any constructor runs, because the Block constructor calls
        // createBlockStateDefinition; the crate and furniture subclasses pass through the same
        // path.
        PENDING.set(spec);
        try {
            if (spec.kind() == BlockSpec.Kind.CRATE) {
                return new CrateBlock(spec, props);
            }
            return spec.furniture() ? new FurnitureBlock(spec, props) : new DecorBlock(spec, props);
        } finally {
            // The finally block clears the value even if construction throws, so the thread is
            // never left with a stale spec for the next block.
            PENDING.remove();
        }
    }

    protected DecorBlock(BlockSpec spec, BlockBehaviour.Properties props) {
        super(props);
        this.spec = spec;

        // any() returns an arbitrary state, so each property that is present is pinned to a fixed
        // default: NORTH, Y axis, WALL, dry and closed.
        BlockState d = stateDefinition.any();
        if (d.hasProperty(HORIZONTAL_FACING)) d = d.setValue(HORIZONTAL_FACING, Direction.NORTH);
        if (d.hasProperty(FACING)) d = d.setValue(FACING, Direction.NORTH);
        if (d.hasProperty(AXIS)) d = d.setValue(AXIS, Direction.Axis.Y);
        if (d.hasProperty(ATTACH_FACE)) d = d.setValue(ATTACH_FACE, AttachFace.WALL);
        if (d.hasProperty(WATERLOGGED)) d = d.setValue(WATERLOGGED, false);
        if (d.hasProperty(OPEN)) d = d.setValue(OPEN, false);
        registerDefaultState(d);

        // bake the full table once — states with the same shape key share one shape
        Map<String, VoxelShape> baked = new HashMap<>();
        // Many states share a key. For a block with HORIZONTAL_FACING and WATERLOGGED, both
        // waterlogged variants of north map to the key "north" and share one baked shape;
        // WATERLOGGED and OPEN never change the key.
        for (BlockState s : stateDefinition.getPossibleStates()) {
            shapes.put(s, baked.computeIfAbsent(shapeKey(s), this::bakeShape));
        }
    }

    public BlockSpec spec() {
        return spec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Runs inside super() — the spec is passed through PENDING by create().
        BlockSpec s = PENDING.get();
        // Reached when the class is constructed without create(), which leaves PENDING empty on
        // this thread.
        if (s == null) {
            throw new IllegalStateException("DecorBlock must be constructed through DecorBlock.create(spec, properties)");
        }
        // Attached blocks get ATTACH_FACE plus HORIZONTAL_FACING and ignore the facing setting.
        // Otherwise HORIZONTAL or ALL adds one facing property, and any other value adds none.
        if (s.attachFace()) {
            builder.add(ATTACH_FACE, HORIZONTAL_FACING);
        } else if (s.facing() == BlockSpec.Facing.HORIZONTAL) {
            builder.add(HORIZONTAL_FACING);
        } else if (s.facing() == BlockSpec.Facing.ALL) {
            builder.add(FACING);
        }
        if (s.axis()) builder.add(AXIS);
        if (s.waterlogged()) builder.add(WATERLOGGED);
        // open flag only for moving furniture, marked so in blocks.json or in furniture.json
        FurnitureData.Furniture piece = s.furniture() ? FurnitureData.get(s.id()) : null;
        // OPEN is added for furniture when either the spec's moving flag or the furniture entry
        // for this id says moving; a null entry leaves only the spec flag to decide.
        if (s.furniture() && (s.moving() || piece != null && piece.moving())) builder.add(OPEN);
    }

    /** Shape-namespace key of a blockstate. */
    private static String shapeKey(BlockState state) {
        // Keys are checked in order: attachment, axis, horizontal facing, then facing. A block
        // with both AXIS and HORIZONTAL_FACING is keyed by axis alone, so turning it never changes
        // its hitbox.
        if (state.hasProperty(ATTACH_FACE)) {
            return BlockSpec.attachKey(state.getValue(ATTACH_FACE).getSerializedName(),
                    state.getValue(HORIZONTAL_FACING).getSerializedName());
        }
        if (state.hasProperty(AXIS)) {
            return state.getValue(AXIS).getSerializedName();
        }
        if (state.hasProperty(HORIZONTAL_FACING)) {
            return state.getValue(HORIZONTAL_FACING).getSerializedName();
        }
        if (state.hasProperty(FACING)) {
            return state.getValue(FACING).getSerializedName();
        }
        return "all";
    }

    /** Union of the spec's boxes for the key; a full block if the spec has none. */
    private VoxelShape bakeShape(String key) {
        // A null list means the spec has no boxes for this key and gives a full cube; an empty
        // list instead gives an empty shape.
        List<double[]> boxes = spec.boxesFor(key);
        if (boxes == null) {
            return Shapes.block();
        }
        VoxelShape combined = Shapes.empty();
        for (double[] b : boxes) {
            // Each box needs six values in the sixteenths that Block.box expects, so
            // {0,0,0,16,8,16} is the lower half of the block.
            combined = Shapes.or(combined, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
        }
        return combined.optimize();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The table was filled from every possible state in the constructor, and the identity
        // lookup works because each state is a single shared instance.
        return shapes.get(state);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // non-occluding blocks have no visual shape
        return spec.occlusion() ? super.getVisualShape(state, level, pos, ctx) : Shapes.empty();
    }

    @Override
    protected int getLightDampening(BlockState state) {
        // non-occluding blocks let all light through
        return spec.occlusion() ? super.getLightDampening(state) : 0;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // non-occluding blocks pass sky light unless they hold a fluid
        return spec.occlusion() ? super.propagatesSkylightDown(state) : state.getFluidState().isEmpty();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Starts from the default state, so properties the click does not set keep their defaults.
        BlockState state = defaultBlockState();
        Direction face = ctx.getClickedFace();
        if (state.hasProperty(ATTACH_FACE)) {
            if (face.getAxis() == Direction.Axis.Y) {
                // Clicking a top face places the block on the floor and clicking a bottom face
                // places it on the ceiling, facing the way the player looks. A side click mounts
                // it on that wall, facing out from it.
                state = state.setValue(ATTACH_FACE, face == Direction.UP ? AttachFace.FLOOR : AttachFace.CEILING)
                        .setValue(HORIZONTAL_FACING, ctx.getHorizontalDirection());
            } else {
                state = state.setValue(ATTACH_FACE, AttachFace.WALL).setValue(HORIZONTAL_FACING, face);
            }
        } else if (state.hasProperty(HORIZONTAL_FACING)) {
            // The block faces back toward the placer, so a player looking north places it facing
            // south.
            state = state.setValue(HORIZONTAL_FACING, ctx.getHorizontalDirection().getOpposite());
        } else if (state.hasProperty(FACING)) {
            // The same rule holds in three dimensions: looking straight down places it facing up.
            state = state.setValue(FACING, ctx.getNearestLookingDirection().getOpposite());
        }
        if (state.hasProperty(AXIS)) {
            // The pillar axis follows the clicked face, so clicking a block's east side gives axis
            // X.
            state = state.setValue(AXIS, face.getAxis());
        }
        if (state.hasProperty(WATERLOGGED)) {
            FluidState fluid = ctx.getLevel().getFluidState(ctx.getClickedPos());
            // Only a water source sets the flag; flowing water is a different fluid type and
            // leaves the block dry.
            state = state.setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
        }
        return state;
    }

    // ROTATION — rotating and mirroring the facing and axis properties.

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Facing comes first, so a block with both a facing and an axis rotates only its facing,
        // and attached blocks keep their attach face.
        if (state.hasProperty(HORIZONTAL_FACING)) {
            return state.setValue(HORIZONTAL_FACING, rotation.rotate(state.getValue(HORIZONTAL_FACING)));
        }
        if (state.hasProperty(FACING)) {
            return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        }
        if (state.hasProperty(AXIS)) {
            return RotatedPillarBlock.rotatePillar(state, rotation); // swaps X<->Z at 90°
        }
        return state;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (state.hasProperty(HORIZONTAL_FACING)) {
            // The mirror is turned into a rotation chosen from the current facing; blocks with
            // only an axis come back unchanged.
            return state.rotate(mirror.getRotation(state.getValue(HORIZONTAL_FACING)));
        }
        if (state.hasProperty(FACING)) {
            return state.rotate(mirror.getRotation(state.getValue(FACING)));
        }
        return state;
    }

    // CLIMBING — blocks flagged as ladder in the spec are climbable.

    @Override
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        // The spec flag makes every state climbable; otherwise the default check decides.
        return spec.ladder() || super.isLadder(state, level, pos, entity);
    }

    // WATERLOGGING — vanilla mechanics via SimpleWaterloggedBlock.

    private static boolean isWaterlogged(BlockState state) {
        // A state without the property counts as dry, so the fluid hooks below also work for specs
        // without waterlogging.
        return state.hasProperty(WATERLOGGED) && state.getValue(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged state reports a still water source; otherwise the default fluid state
        // applies.
        return isWaterlogged(state) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction side, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        if (isWaterlogged(state)) {
            // Schedules a water tick after a neighbour changes, so the contained water can flow
            // out as it does in vanilla waterloggable blocks.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, side, neighbourPos, neighbourState, random);
    }

    // Liquid handling only for blocks that actually have the WATERLOGGED property.
    @Override
    public boolean canPlaceLiquid(LivingEntity player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // The interface default would set WATERLOGGED, which a state without the property lacks,
        // so such blocks refuse fluids first.
        return state.hasProperty(WATERLOGGED)
                && SimpleWaterloggedBlock.super.canPlaceLiquid(player, level, pos, state, fluid);
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        // Same guard as canPlaceLiquid, so fluid is only placed into states that can hold it.
        return state.hasProperty(WATERLOGGED)
                && SimpleWaterloggedBlock.super.placeLiquid(level, pos, state, fluid);
    }

    @Override
    public ItemStack pickupBlock(LivingEntity player, LevelAccessor level, BlockPos pos, BlockState state) {
        // A bucket gets nothing from a block without the property.
        return state.hasProperty(WATERLOGGED)
                ? SimpleWaterloggedBlock.super.pickupBlock(player, level, pos, state) : ItemStack.EMPTY;
    }
}

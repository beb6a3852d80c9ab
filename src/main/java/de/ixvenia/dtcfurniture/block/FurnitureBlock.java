package de.ixvenia.dtcfurniture.block;

import com.mojang.serialization.MapCodec;

import de.ixvenia.dtcfurniture.api.power.PowerLinks;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.power.LinkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One generic {@link Block} subclass serving every entry of the catalog. What a piece looks like
 * and how it behaves come from its {@link BlockSpec}; this class only wires the shared
 * Minecraft plumbing (block-state properties, placement, rotation, shapes).
 */
public class FurnitureBlock extends Block implements SimpleWaterloggedBlock {

    /**
     * The spec currently used to construct any {@link FurnitureBlock}. A plain field cannot be used:
     * the state definition is built inside the {@code Block} constructor, before this instance's
     * fields exist, yet the property set is derived from the spec. It is set around the constructor call.
     */
    public static final ThreadLocal<BlockSpec> PENDING = new ThreadLocal<>();

    /**
     * Set once in the constructor from PENDING and never null afterwards.
     */
    protected final BlockSpec spec;
    private final MapCodec<FurnitureBlock> codec;
    /**
     * Shapes are built lazily, one per state, and kept for the block's lifetime. The map is
     * concurrent so lookups need no lock, and buildShape must never write to it.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    /**
     * The caller must set PENDING on this same thread before calling and clear it afterwards.
     * super() already reads it through createBlockStateDefinition, so it must be set before this
     * call, not just before the check below.
     */
    public FurnitureBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Read again after super() so the stored spec is the one the property set was derived
        // from.
        BlockSpec s = PENDING.get();
        if (s == null) throw new IllegalStateException("FurnitureBlock created without a pending spec");
        this.spec = s;
        // A unit codec encodes nothing and always decodes to this instance.
        this.codec = MapCodec.unit(this);
        // Runs before subclass fields are initialised, so overrides of defaults() must not rely on them.
        this.registerDefaultState(defaults(baseDefaults(stateDefinition.any())));
    }

    /** The spec this block was built from. */
    public BlockSpec spec() { return spec; }

    @Override
    protected MapCodec<? extends Block> codec() {
        return codec;
    }

    // ---- Block-state properties from the spec feature set ------------------------------------

    /** Read the pending spec while the parent constructor is still running. */
    protected static BlockSpec pending() {
        // Throws when the spec was set on another thread or already cleared.
        BlockSpec s = PENDING.get();
        if (s == null) throw new IllegalStateException("no pending furniture spec");
        return s;
    }

    /**
     * Called from the parent {@code Block} constructor, i.e. before this class's fields are
     * initialised, so the spec is read through {@link #pending()}.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property set is fixed here. A feature key added to the spec after construction never
        // reaches the state definition.
        for (Property<?> p : propertiesFor(pending())) builder.add(p);
    }

    /** Property list for a spec, accessible without an instance. */
    public static List<Property<?>> propertiesFor(BlockSpec s) {
        List<Property<?>> out = new ArrayList<>();
        // facing and facing6 map to vanilla properties that are both named "facing", so a spec
        // should carry only one of the two keys.
        if (s.has("facing"))   out.add(BlockStateProperties.HORIZONTAL_FACING);
        if (s.has("facing6"))  out.add(BlockStateProperties.FACING);
        if (s.has("face"))     out.add(BlockStateProperties.ATTACH_FACE);
        if (s.has("open"))     out.add(FurnitureProps.OPEN);
        if (s.has("powered"))  out.add(FurnitureProps.POWERED);
        if (s.has("lit"))      out.add(FurnitureProps.LIT);
        if (s.has("enabled"))  out.add(FurnitureProps.ENABLED);
        if (s.has("hinge"))    out.add(BlockStateProperties.DOOR_HINGE);
        if (s.has("left"))     out.add(FurnitureProps.LEFT);
        if (s.has("right"))    out.add(FurnitureProps.RIGHT);
        if (s.has("tucked"))   out.add(FurnitureProps.TUCKED);
        // Three properties share the serialized name "shape", and the family picks exactly one.
        // Any family other than sofa or trampoline gets cabinet shapes.
        if (s.has("shape")) {
            EnumProperty<?> shapeProp = switch (s.family) {
                case "sofa" -> FurnitureProps.SOFA_SHAPE;
                case "trampoline" -> FurnitureProps.TRAMPOLINE_SHAPE;
                default -> FurnitureProps.CABINET_SHAPE;
            };
            out.add(shapeProp);
        }
        // The single "north" key switches on all four side booleans together.
        if (s.has("north")) {
            out.add(BlockStateProperties.NORTH); out.add(BlockStateProperties.EAST);
            out.add(BlockStateProperties.SOUTH); out.add(BlockStateProperties.WEST);
        }
        if (s.has("fill"))  out.add(FurnitureProps.FILL);
        if (s.has("dirty")) out.add(FurnitureProps.DIRTY);
        // The "type" key maps to BATH_PART because that property is serialized as "type".
        if (s.has("type"))  out.add(FurnitureProps.BATH_PART);
        if (s.has("waterlogged")) out.add(FurnitureProps.WATERLOGGED);
        return out;
    }

    /** Hook for subclasses to override pieces of the default state. */
    protected BlockState defaults(BlockState state) {
        return state;
    }

    /** Common default state: booleans off, integers at their minimum, fixed defaults for the rest. */
    public static BlockState baseDefaults(BlockState state) {
        // Runs over every boolean and integer in the state, including ones a subclass adds. FILL
        // (0..3) starts at 0.
        for (Property<?> p : state.getProperties()) {
            if (p instanceof BooleanProperty bool) {
                state = state.setValue(bool, false);
            } else if (p instanceof IntegerProperty integer) {
                state = state.setValue(integer, Collections.min(integer.getPossibleValues()));
            }
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, Direction.UP);
        }
        if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
            state = state.setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL);
        }
        if (state.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            state = state.setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT);
        }
        if (state.hasProperty(FurnitureProps.CABINET_SHAPE)) {
            state = state.setValue(FurnitureProps.CABINET_SHAPE, FurnitureProps.CabinetShape.DEFAULT);
        }
        if (state.hasProperty(FurnitureProps.SOFA_SHAPE)) {
            state = state.setValue(FurnitureProps.SOFA_SHAPE, FurnitureProps.SofaShape.DEFAULT);
        }
        if (state.hasProperty(FurnitureProps.TRAMPOLINE_SHAPE)) {
            state = state.setValue(FurnitureProps.TRAMPOLINE_SHAPE, TrampolineShape.DEFAULT);
        }
        if (state.hasProperty(FurnitureProps.BATH_PART)) {
            state = state.setValue(FurnitureProps.BATH_PART, FurnitureProps.BathPart.BOTTOM);
        }
        return state;
    }

    // ---- Placement ---------------------------------------------------------------------------

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Starts from the registered default, so any property not set below keeps its baseDefaults
        // or defaults() value.
        BlockState state = this.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction placedFacing = ctx.getHorizontalDirection();
            if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
                Direction hit = ctx.getClickedFace();
                // Clicking the top of a block places on the floor, and clicking the underside
                // places on the ceiling.
                AttachFace face = hit == Direction.UP ? AttachFace.FLOOR
                        : hit == Direction.DOWN ? AttachFace.CEILING : AttachFace.WALL;
                state = state.setValue(BlockStateProperties.ATTACH_FACE, face);
                // Wall-mounted: follow the clicked face. Otherwise: the player's horizontal direction.
                placedFacing = face == AttachFace.WALL ? hit : ctx.getHorizontalDirection();
            }
            // The doorbell branch runs after the attach-face branch and overrides its facing. It
            // faces the opposite of the clicked face, toward the supporting block.
            if ("doorbell".equals(spec.kind)) {
                // Doorbells only mount on horizontal faces.
                Direction hit = ctx.getClickedFace();
                // Returning null refuses the placement, so a doorbell clicked onto a top or bottom
                // face is not placed.
                if (!hit.getAxis().isHorizontal()) return null;
                placedFacing = hit.getOpposite();
            }
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, placedFacing);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            // Points into the block that was clicked. Placing on top of a block (clicked face UP)
            // gives FACING DOWN.
            state = state.setValue(BlockStateProperties.FACING, ctx.getClickedFace().getOpposite());
        }
        if (state.hasProperty(FurnitureProps.WATERLOGGED)) {
            // Only a water source counts, because flowing water has a different fluid type.
            boolean water = ctx.getLevel().getFluidState(ctx.getClickedPos()).getType() == Fluids.WATER;
            state = state.setValue(FurnitureProps.WATERLOGGED, water);
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction dir, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        // Scheduling a water tick lets the contained water keep spreading to changed neighbours.
        if (state.hasProperty(FurnitureProps.WATERLOGGED) && state.getValue(FurnitureProps.WATERLOGGED)) {
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, dir, neighborPos, neighborState, random);
    }

    /** With the wrench in hand a power node is linked (the wrench's own use) instead of being used. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return PowerLinks.isWrench(stack) && LinkManager.linkable(level, pos) ? InteractionResult.PASS
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Reports a still source (not falling) while waterlogged.
        return state.hasProperty(FurnitureProps.WATERLOGGED) && state.getValue(FurnitureProps.WATERLOGGED)
                ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    // ---- Rotation ----------------------------------------------------------------------------

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns. Hinge, left/right and the north/east/south/west booleans keep
        // their values under rotation.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.setValue(BlockStateProperties.FACING,
                    rotation.rotate(state.getValue(BlockStateProperties.FACING)));
        }
        return state;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is expressed as a rotation of the current facing. Blocks with only FACING are
        // returned unchanged.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return this.rotate(state, mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }
        return state;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never path through these blocks, whatever the path type.
        return false;
    }

    // ---- Shape -------------------------------------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The first call for a state builds its shape, and later calls reuse it.
        return shapes.computeIfAbsent(state, this::buildShape);
    }

    /** Model-space boxes (x0,y0,z0,x1,y1,z1 in 1/16th) for this state — base pose plus state variants. */
    protected List<double[]> boxesFor(BlockState state) {
        // The faceShapes keys are serialized attach faces ("floor", "wall", "ceiling"), and a
        // missing key falls back to the base shape. Face shapes take precedence over the tucked
        // shape.
        if (state.hasProperty(BlockStateProperties.ATTACH_FACE) && !spec.faceShapes.isEmpty()) {
            String key = state.getValue(BlockStateProperties.ATTACH_FACE).getSerializedName();
            return spec.faceShapes.getOrDefault(key, spec.shape);
        }
        // The tucked shape applies only when the spec supplies one.
        if (state.hasProperty(FurnitureProps.TUCKED) && state.getValue(FurnitureProps.TUCKED) && spec.tuckedShape != null) {
            return spec.tuckedShape;
        }
        return spec.shape;
    }

    /** Builds the world-space shape of a state from its model-space boxes. */
    protected VoxelShape buildShape(BlockState state) {
        List<double[]> boxes = boxesFor(state);
        int quarterTurns = turns(state);
        boolean hasFace = state.hasProperty(BlockStateProperties.ATTACH_FACE);
        AttachFace face = hasFace ? state.getValue(BlockStateProperties.ATTACH_FACE) : AttachFace.FLOOR;
        VoxelShape shape = Shapes.empty();
        for (double[] b : boxes) {
            double[] box = b.clone();
            double[] rot;
            if (hasFace && face == AttachFace.WALL) {
                // Wall-mounted boxes get two extra quarter turns. Facing NORTH (0 turns) is built
                // as if it were SOUTH (2 turns).
                rot = rotateBox(box, (quarterTurns + 2) % 4);
            } else if (state.hasProperty(BlockStateProperties.FACING)) {
                // Full 6-facing: rotate by FACING itself — turns() only reads HORIZONTAL_FACING.
                rot = facing6Box(box, state.getValue(BlockStateProperties.FACING));
            } else {
                rot = rotateBox(box, quarterTurns);
            }
            // Box tops are clamped to 24/16.
            double shapeTop = Math.min(rot[4], 24.0);
            shape = Shapes.or(shape, Block.box(rot[0], rot[1], rot[2], rot[3], shapeTop, rot[5]));
        }
        // A spec with no boxes gets a full cube. The union is optimised once, after all boxes are
        // merged.
        return shape.isEmpty() ? Shapes.block() : shape.optimize();
    }

    /**
     * Orient a box for a full 6-facing state: first tilt it about the X axis in quarter turns
     * chosen by the facing, then yaw it a quarter turn for east/west.
     */
    static double[] facing6Box(double[] box, Direction facing) {
        // Tilt counts are UP 0, DOWN 2, NORTH and EAST 1, SOUTH and WEST 3.
        int baseTurns = switch (facing) {
            case UP -> 0;
            case DOWN -> 2;
            case NORTH, EAST -> 1;
            default -> 3;
        };
        int yawTurns = facing == Direction.EAST || facing == Direction.WEST ? 1 : 0;
        double[] b = box.clone();
        for (int i = 0; i < baseTurns; i++) {
            // Each tilt maps (y, z) to (z, 16 − y). A slab with y 0..2 and z 0..16 becomes y 0..16
            // and z 14..16.
            double z0 = b[2], z1 = b[5], ny0 = 16 - b[4], ny1 = 16 - b[1];
            b = new double[]{b[0], Math.min(z0, z1), Math.min(ny0, ny1), b[3], Math.max(z0, z1), Math.max(ny0, ny1)};
        }
        // East and west reuse the north and south tilts, then add one clockwise yaw.
        return yawTurns == 0 ? b : rotateBox(b, yawTurns);
    }

    /**
     * Quarter turns clockwise from north: NORTH 0, EAST 1, SOUTH 2, WEST 3. A state with no
     * horizontal facing counts as 0.
     */
    public static int turns(BlockState state) {
        if (!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return 0;
        return switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /** Rotate an (x0,y0,z0,x1,y1,z1) box about the Y axis around the block centre (8,·,8), clockwise. */
    public static double[] rotateBox(double[] b, int n) {
        double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        // n is normalised into 0..3, so −1 behaves like 3 and 5 like 1.
        for (int i = 0; i < ((n % 4) + 4) % 4; i++) {
            // Each turn maps (x, z) to (16 − z, x). A box with x 0..4 and z 0..16 against the west
            // wall ends up with x 0..16 and z 0..4, against the north wall.
            double nx0 = 16 - z1, nz0 = x0, nx1 = 16 - z0, nz1 = x1;
            x0 = nx0; z0 = nz0; x1 = nx1; z1 = nz1;
        }
        // A turn can swap which corner is smaller, so the min/max reorders the corners.
        return new double[]{Math.min(x0, x1), y0, Math.min(z0, z1), Math.max(x0, x1), y1, Math.max(z0, z1)};
    }

    /** A model-space horizontal direction mapped to world space given the state's HORIZONTAL_FACING. */
    public static Direction toWorld(BlockState state, Direction modelDir) {
        // Up and down are unaffected by a yaw.
        if (modelDir.getAxis() == Direction.Axis.Y) return modelDir;
        int n = turns(state);
        Direction d = modelDir;
        // Uses the same turn count as rotateBox, so model north maps to the facing itself. With
        // facing EAST, NORTH becomes EAST.
        for (int i = 0; i < n; i++) d = d.getClockWise();
        return d;
    }
}

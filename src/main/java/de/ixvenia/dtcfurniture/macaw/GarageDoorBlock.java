/*
 * Defines a garage door built from separate block cells that join into one door through their
 * shared facing. Placement and every neighbour shape update call slice to recompute each cell's
 * COLUMN, PART and BOTTOM flags from its same-facing neighbours. holeKey combines those flags with
 * DAMAGE into a key for hole layouts that are read once from a JSON resource, and holed carves
 * those holes out of the panel shape, which SHAPES caches per state. Opening flood-fills the
 * connected cells with cells and writes OPEN to each through setOpen, either when a player uses
 * the door or when its redstone signal rises or falls.
 */
package de.ixvenia.dtcfurniture.macaw;

import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import de.calsator.deko.roller.B7TuerSchloss;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class GarageDoorBlock extends Block {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN    = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * TOP marks a cell with no same-facing door above it and MIDDLE marks any other cell; the
     * lowest cell is flagged separately by BOTTOM, so one cell can be both.
     */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);
    /**
     * Set by slice from the two horizontal neighbours; holeKey treats SINGLE the same as MIDDLE.
     */
    public static final EnumProperty<Column> COLUMN = EnumProperty.create("column", Column.class);
    public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");
    /**
     * Selects which hole layout holed cuts into the closed panel; INTACT always gives the uncut
     * shape.
     */
    public static final EnumProperty<Damage> DAMAGE = EnumProperty.create("damage", Damage.class);

    public enum Part implements StringRepresentable {
        TOP, MIDDLE;

        @Override public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Column implements StringRepresentable {
        SINGLE, LEFT, MIDDLE, RIGHT;

        @Override public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Damage implements StringRepresentable {
        INTACT, LIGHT, MEDIUM, HEAVY;

        @Override public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Upper bound on the cells one flood fill collects, so setOpen moves at most 96 cells of a
     * larger connected door.
     */
    public static final int MAX_CELLS = 96;
    public static final AtomicInteger PROTECTION_CHECKS = new AtomicInteger();

    /**
     * Unit codec that decodes to this same instance and encodes no fields, so colour is not part
     * of it.
     */
    private final MapCodec<GarageDoorBlock> codec = MapCodec.unit(this);
    private final String colour;

    public GarageDoorBlock(String colour, BlockBehaviour.Properties properties) {
        super(properties);
        this.colour = colour;
        // The default is a closed, unpowered, north-facing middle cell; getStateForPlacement
        // overrides facing and the shape flags.
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(OPEN, false)
            .setValue(POWERED, false)
            .setValue(PART, Part.MIDDLE)
            .setValue(COLUMN, Column.MIDDLE)
            .setValue(BOTTOM, false)
            .setValue(DAMAGE, Damage.INTACT));
    }

    public String colour() {
        return colour;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, PART, COLUMN, BOTTOM, DAMAGE);
    }

    /**
     * Rotates a box given in north-facing pixel coordinates (0–16) about the block's vertical
     * centre; NORTH, UP and DOWN fall to the default. For the open top slab (0,14,7)-(16,16,16):
     * SOUTH gives z 0–9, WEST gives x 7–16 and EAST gives x 0–9, each spanning the full other
     * axis.
     */
    private static VoxelShape box(Direction direction, double minX, double minY,
                                  double minZ, double maxX, double maxY, double maxZ) {
        return switch (direction) {
            case SOUTH -> Block.box(16 - maxX, minY, 16 - maxZ, 16 - minX, maxY, 16 - minZ);
            case WEST  -> Block.box(minZ, minY, 16 - maxX, maxZ, maxY, 16 - minX);
            case EAST  -> Block.box(16 - maxZ, minY, minX, 16 - minZ, maxY, maxX);
            default -> Block.box(minX, minY, minZ, maxX, maxY, maxZ);
        };
    }

    /**
     * A two-pixel-thick slab centred in the block (z 7–9 when facing north), used as the whole
     * closed shape.
     */
    public static VoxelShape panel(Direction direction) {
        return box(direction, 0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    }

    // Hole edges are given in half-pixel units, measured from the block's upper far corner.
    public static VoxelShape hole(Direction direction, double u1, double v1,
                                  double u2, double v2) {
        // The cut spans z 6.5–9.5, half a pixel past each face of the 7–9 panel, so subtracting it
        // goes right through. Example: u1=0, v1=0, u2=4, v2=6 gives x 14–16 and y 13–16 before
        // rotation.
        return box(direction,
            16.0 - u2 / 2.0, 16.0 - v2 / 2.0, 6.5,
            16.0 - u1 / 2.0, 16.0 - v1 / 2.0, 9.5);
    }

    public static VoxelShape shapeOf(BlockState state) {
        Direction facing = state.getValue(FACING);
        // When open, only a TOP cell keeps a shape: a two-pixel slab under the ceiling reaching
        // from z 7 to the block edge when facing north. Every other open cell is empty.
        if (!state.getValue(OPEN)) return panel(facing);
        return state.getValue(PART) == Part.TOP
            ? box(facing, 0.0, 14.0, 7.0, 16.0, 16.0, 16.0)
            : Shapes.empty();
    }

    /**
     * Maps a key built by holeKey to a list of {u1, v1, u2, v2} cuts; loadHoles fills it once.
     */
    private static final Map<String, List<double[]>> HOLES = new ConcurrentHashMap<>();
    /**
     * Holds one outline per full block state. getShape fills it lazily and nothing clears it, so a
     * state computed while its layout was missing keeps the uncut panel.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();
    private static final String HOLES_PATH = "/data/b7_furniture/garage_holes.json";
    /**
     * Written last in loadHoles and volatile, so callers outside the lock see it and can skip the
     * synchronized call once loading is done.
     */
    private static volatile boolean holesLoaded;

    /**
     * Synchronized, and it rechecks the flag, so concurrent first calls parse the resource only
     * once. The JSON root maps each key to an array of number arrays, and only the first four
     * numbers of each are read. A missing resource leaves HOLES empty. A parse error or an array
     * shorter than four is logged, and layouts stored before it are kept. In every case the flag
     * ends up set, so loading is not retried.
     */
    private static synchronized void loadHoles() {
        if (holesLoaded) return;
        try (InputStream in = GarageDoorBlock.class.getResourceAsStream(HOLES_PATH)) {
            if (in != null) {
                var root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (var entry : root.entrySet()) {
                    var list = new ArrayList<double[]>();
                    for (var hole : entry.getValue().getAsJsonArray()) {
                        var c = hole.getAsJsonArray();
                        list.add(new double[] {
                            c.get(0).getAsDouble(), c.get(1).getAsDouble(),
                            c.get(2).getAsDouble(), c.get(3).getAsDouble()});
                    }
                    HOLES.put(entry.getKey(), list);
                }
            }
        } catch (Exception ex) {
            DtcFurniture.LOGGER.warn("DTC Furniture: garage hole layouts unreadable", ex);
        }
        holesLoaded = true;
    }

    static int holeLayouts() {
        if (!holesLoaded) loadHoles();
        return HOLES.size();
    }

    /**
     * TOP takes precedence over BOTTOM, so a door one cell high uses the top layouts. Example: a
     * non-top cell with BOTTOM set in the LEFT column with LIGHT damage gives bottom_left_light.
     */
    static String holeKey(BlockState state, Damage damage) {
        String part = state.getValue(PART) == Part.TOP ? "top"
            : state.getValue(BOTTOM) ? "bottom" : "mid";
        String column = switch (state.getValue(COLUMN)) {
            case LEFT -> "left";
            case RIGHT -> "right";
            default -> "middle";
        };
        return part + "_" + column + "_" + damage.getSerializedName();
    }

    public static VoxelShape holed(BlockState state, Damage damage) {
        // Open cells and INTACT damage skip the layouts entirely. A key with no layout or an empty
        // list falls back to the uncut panel.
        if (state.getValue(OPEN) || damage == Damage.INTACT) return shapeOf(state);
        if (!holesLoaded) loadHoles();
        Direction facing = state.getValue(FACING);
        var holes = HOLES.get(holeKey(state, damage));
        if (holes == null || holes.isEmpty()) return panel(facing);
        VoxelShape bored = Shapes.empty();
        for (var cut : holes) {
            bored = Shapes.or(bored, hole(facing, cut[0], cut[1], cut[2], cut[3]));
        }
        // The union of all cuts is subtracted with ONLY_FIRST, which keeps only the panel volume
        // that lies outside every hole.
        return Shapes.join(panel(facing), bored, BooleanOp.ONLY_FIRST).optimize();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos,
                                  CollisionContext context) {
        // DAMAGE is part of the state, so each damage level and each facing and flag combination
        // gets its own cached entry.
        return SHAPES.computeIfAbsent(state,
            s -> holed(s, s.getValue(DAMAGE)));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos,
                                           CollisionContext context) {
        // Collision reuses the cached outline, so the carved holes are also gaps for collision.
        return getShape(state, world, pos, context);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Only open lower cells count as passable; an open TOP cell keeps its ceiling slab and
        // closed cells keep the panel.
        return state.getValue(OPEN) && state.getValue(PART) != Part.TOP;
    }

    /**
     * Breadth-first flood fill from origin over the positions above, below and to either side
     * along the door's plane, the axis perpendicular to facing. It follows only positions holding
     * the same block as state with the same facing, and ignores OPEN and the other flags. The
     * origin is always the first entry, even if it no longer holds a door. Collection stops at
     * MAX_CELLS, and any positions still queued are left out.
     */
    public static List<BlockPos> cells(BlockGetter world, BlockPos origin, BlockState state) {
        List<BlockPos> cells = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        seen.add(origin);
        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        while (!queue.isEmpty() && cells.size() < MAX_CELLS) {
            BlockPos pos = queue.poll();
            cells.add(pos);
            for (BlockPos next : new BlockPos[] {
                    pos.above(), pos.below(), pos.relative(right), pos.relative(right.getOpposite())}) {
                if (seen.contains(next)) continue;
                BlockState other = world.getBlockState(next);
                if (other.getBlock() == state.getBlock() && other.getValue(FACING) == facing) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        return cells;
    }

    /**
     * Writes OPEN to every flood-filled cell whose value differs. Each cell's current state is
     * re-read first, so POWERED and the other properties are kept. The flags omit
     * UPDATE_NEIGHBORS, so these writes send no neighborChanged calls. Sounds and the game event
     * play once at pos, and only if some cell changed; asking for the value the door already has
     * does nothing.
     */
    public void setOpen(Level world, BlockPos pos, BlockState state,
                        boolean open, @Nullable Player player) {
        List<BlockPos> cells = cells(world, pos, state);
        boolean changed = false;
        for (BlockPos cell : cells) {
            BlockState cellState = world.getBlockState(cell);
            if (cellState.getBlock() != this || cellState.getValue(OPEN) == open) continue;
            world.setBlock(cell, cellState.setValue(OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            changed = true;
        }
        if (!changed) return;
        world.playSound(null, pos, open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
            SoundSource.BLOCKS, 1.0f, 0.55f);
        world.playSound(null, pos, open ? SoundEvents.CHAIN_PLACE : SoundEvents.CHAIN_BREAK,
            SoundSource.BLOCKS, 0.7f, 0.7f);
        // The player, or null when redstone triggered the change, is recorded as the source of the
        // event.
        world.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server toggles. The target is the opposite of the clicked cell's OPEN and is
        // applied to the whole door, so a door with mixed cells ends up uniform. SUCCESS is
        // returned on both sides.
        if (!world.isClientSide()) {
            setOpen(world, pos, state, !state.getValue(OPEN), player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level world, BlockPos pos, Block fromBlock,
                                   @Nullable Orientation orientation, boolean moved) {
        // When B7TuerSchloss.vorGarageNachbar returns true, the method stops here on both sides,
        // before any power check.
        if (B7TuerSchloss.vorGarageNachbar(state, world, pos)) return;
        if (world.isClientSide()) return;
        boolean powered = world.hasNeighborSignal(pos);
        // Only a change in the signal acts. POWERED is written first, and then the door moves only
        // if the new signal disagrees with OPEN. Example: a lever switched on beside a closed door
        // sets POWERED and opens the whole door; if a player had already opened it, only POWERED
        // is recorded.
        if (powered == state.getValue(POWERED)) return;
        world.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        if (powered != state.getValue(OPEN)) {
            // Passes the freshly stored state rather than the parameter, and setOpen re-reads each
            // cell, so the POWERED value just written survives.
            setOpen(world, pos, world.getBlockState(pos), powered, null);
        }
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The first cell of this same block found among these positions lends its facing and open
        // state, so the new cell joins that door and matches it. The order is below, above, the
        // two sides, then the four compass directions, which repeat two of the sides.
        for (BlockPos near : new BlockPos[] {
                pos.below(), pos.above(), pos.relative(facing.getClockWise()),
                pos.relative(facing.getCounterClockWise()),
                pos.relative(Direction.EAST), pos.relative(Direction.WEST),
                pos.relative(Direction.NORTH), pos.relative(Direction.SOUTH)}) {
            BlockState neighbour = world.getBlockState(near);
            if (neighbour.getBlock() == this) {
                state = state.setValue(FACING, neighbour.getValue(FACING))
                    .setValue(OPEN, neighbour.getValue(OPEN));
                break;
            }
        }
        return slice(world, pos, state);
    }

    /**
     * Derives the shape flags from the four in-plane neighbours that are this block with the same
     * facing. Both sides give MIDDLE, only the clockwise side gives RIGHT, only the
     * counter-clockwise side gives LEFT, and neither gives SINGLE. BOTTOM is set when nothing
     * matches below, and PART is TOP when nothing matches above. FACING, OPEN, POWERED and DAMAGE
     * pass through unchanged.
     */
    public BlockState slice(LevelReader world, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean hasRight = same(world.getBlockState(pos.relative(facing.getClockWise())), facing);
        boolean hasLeft = same(world.getBlockState(pos.relative(facing.getCounterClockWise())), facing);
        Column column = hasLeft && hasRight ? Column.MIDDLE
            : hasRight ? Column.RIGHT : hasLeft ? Column.LEFT : Column.SINGLE;
        boolean hasAbove = same(world.getBlockState(pos.above()), facing);
        boolean hasBelow = same(world.getBlockState(pos.below()), facing);
        return state.setValue(COLUMN, column)
            .setValue(BOTTOM, !hasBelow)
            .setValue(PART, hasAbove ? Part.MIDDLE : Part.TOP);
    }

    private boolean same(BlockState state, Direction facing) {
        return state.getBlock() == this && state.getValue(FACING) == facing;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader world, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Re-slices on a change in any direction, so adding or removing a cell refreshes the flags
        // of its neighbours.
        return slice(world, pos, state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reuses rotate with the rotation that the mirror applies to this facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}

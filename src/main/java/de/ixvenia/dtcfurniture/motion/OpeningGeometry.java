package de.ixvenia.dtcfurniture.motion;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Hinge geometry of doors, trapdoors and fence gates, derived from vanilla
 * blockstates at runtime:
 * <ul>
 *   <li>{@link #derive}: doors and trapdoors from their shapes — the
 *       intersection of the closed and open bounds is the hinge slab, and a
 *       quarter turn about its centre must map the closed bounds onto the
 *       open ones.</li>
 *   <li>{@link #gateHalf}: fence gates, one hinge per half of the gate.</li>
 * </ul>
 * Derived hinges are cached per closed state.
 */
public final class OpeningGeometry {
    public enum Kind {
        DOOR,
        TRAPDOOR,
        GATE
    }

    /**
     * The rotating mechanism of an opening: a pivot, a rotation axis and the
     * direction of a quarter turn.
     */
    public record Hinge(Kind kind, char axis, double px, double py, double pz, int sign) {
        /**
         * The rotation at a partial opening: a quarter turn about the pivot
         * scaled by {@code fraction} (0 closed, 1 wide open).
         */
        public Matrix4f motion(float fraction) {
            // sign ±1 picks the turn direction. E.g. sign -1 with fraction 0.5 gives -45 degrees.
            float radians = (float) Math.toRadians(90.0 * sign * fraction);
            // Translate, rotate, translate back: points are shifted so the pivot sits at the
            // origin, rotated, then shifted back, which rotates about the pivot.
            Matrix4f matrix = new Matrix4f().translate((float) px, (float) py, (float) pz);
            switch (axis) {
                case 'x' -> matrix.rotateX(radians);
                case 'z' -> matrix.rotateZ(radians);
                // 'y' and any other char rotate about Y.
                default -> matrix.rotateY(radians);
            }
            return matrix.translate((float) -px, (float) -py, (float) -pz);
        }
    }

    /**
     * The values are Optional because ConcurrentHashMap cannot hold null. Failed derivations are
     * cached as empty and are not derived again.
     */
    private static final Map<BlockState, Optional<Hinge>> CACHE = new ConcurrentHashMap<>();
    private static final Map<Block, BlockSetType> TRAPDOOR_TYPES = new ConcurrentHashMap<>();

    private OpeningGeometry() {
    }

    /** Whether a player may open this block by hand. */
    public static boolean handOpenable(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof DoorBlock door) {
            // A door whose shapes give no quarter-turn hinge is not hand-openable, even when its
            // material allows it.
            return door.type().canOpenByHand() && hinge(state) != null;
        }
        if (block instanceof TrapDoorBlock) {
            return trapdoorType(block).canOpenByHand() && hinge(state) != null;
        }
        // Fence gates have no material rule — any gate opens by hand.
        return block instanceof FenceGateBlock && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING);
    }

    public static Kind kind(BlockState state) {
        Block block = state.getBlock();
        // Anything that is neither a door nor a trapdoor counts as GATE.
        return block instanceof DoorBlock ? Kind.DOOR
                : block instanceof TrapDoorBlock ? Kind.TRAPDOOR : Kind.GATE;
    }

    /** Doors are keyed by their lower half; everything else by its own position. */
    public static BlockPos canonical(BlockState state, BlockPos pos) {
        if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }

    public static boolean isOpen(BlockState state) {
        // Blocks without OPEN count as closed.
        return state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
    }

    public static BlockSetType trapdoorType(Block block) {
        return TRAPDOOR_TYPES.computeIfAbsent(block, target -> {
            // Read TrapDoorBlock's private type field reflectively; falls back
            // to oak when it cannot be read.
            Class<?> cls = target.getClass();
            // The walk climbs from the subclass because getDeclaredField sees only fields declared
            // by that exact class.
            while (cls != null && cls != Object.class) {
                if (cls == TrapDoorBlock.class) {
                    try {
                        Field field = cls.getDeclaredField("type");
                        field.setAccessible(true);
                        return (BlockSetType) field.get(target);
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                        break;
                    }
                }
                cls = cls.getSuperclass();
            }
            // Also reached for blocks with no TrapDoorBlock ancestor.
            return BlockSetType.OAK;
        });
    }

    /** The hinge derived from the block's shapes, or null when this block does
     * not open by a quarter turn in shape. */
    @Nullable
    public static Hinge hinge(BlockState state) {
        if (!state.hasProperty(BlockStateProperties.OPEN)) {
            return null;
        }
        // Derive from the closed variant: one cached entry per mechanism.
        BlockState closed = state.setValue(BlockStateProperties.OPEN, false);
        // States that differ only in OPEN share one entry.
        return CACHE.computeIfAbsent(closed, key -> Optional.ofNullable(derive(key))).orElse(null);
    }

    @Nullable
    private static Hinge derive(BlockState state) {
        Kind kind = kind(state);
        if (kind == Kind.GATE) {
            return null; // gates have no static slab — see gateHalf
        }
        // Shapes are read at the origin with no neighbours, so they depend on the state alone.
        AABB closed = bounds(state);
        AABB open = bounds(state.setValue(BlockStateProperties.OPEN, true));
        if (closed == null || open == null) {
            return null;
        }
        // E.g. closed 0..1 × 0..1 × 0..3/16 and open 0..3/16 × 0..1 × 0..1 intersect in a 3/16 × 1
        // × 3/16 column. Its y length is 1, so the axis is y and the pivot is (3/32, 0.5, 3/32).
        AABB slab = closed.intersect(open);
        // Boxes that only touch or don't overlap give no slab and so no hinge.
        if (slab.getXsize() <= 0.0 || slab.getYsize() <= 0.0 || slab.getZsize() <= 0.0) {
            return null;
        }
        // Tried in this order; the first axis and sign that fit win.
        for (char axis : new char[] {'y', 'x', 'z'}) {
            double thick = len(slab, axis);
            // The slab must span at least 0.9 along the axis. Closed and open must match it there,
            // since a turn about an axis keeps the extent along it.
            if (thick < 0.9
                    || Math.abs(len(closed, axis) - thick) > 0.001
                    || Math.abs(len(open, axis) - thick) > 0.001) {
                continue;
            }
            Vector3f pivot = new Vector3f(
                    (float) ((slab.minX + slab.maxX) / 2.0),
                    (float) ((slab.minY + slab.maxY) / 2.0),
                    (float) ((slab.minZ + slab.maxZ) / 2.0));
            for (int sign : new int[] {1, -1}) {
                Hinge candidate = new Hinge(kind, axis, pivot.x, pivot.y, pivot.z, sign);
                // The tolerance absorbs float rounding from the matrix.
                if (near(transform(closed, candidate.motion(1.0F)), open)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Nullable
    private static AABB bounds(BlockState state) {
        try {
            VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            return shape.isEmpty() ? null : shape.bounds();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static double len(AABB box, char axis) {
        return axis == 'x' ? box.getXsize() : axis == 'y' ? box.getYsize() : box.getZsize();
    }

    private static boolean near(AABB a, AABB b) {
        double eps = 0.001;
        return Math.abs(a.minX - b.minX) < eps
                && Math.abs(a.minY - b.minY) < eps
                && Math.abs(a.minZ - b.minZ) < eps
                && Math.abs(a.maxX - b.maxX) < eps
                && Math.abs(a.maxY - b.maxY) < eps
                && Math.abs(a.maxZ - b.maxZ) < eps;
    }

    /**
     * Returns the bounding box of the 8 rotated corners. This is exact for quarter turns and
     * larger in between, e.g. about 1.414 wide for a unit cube at 45 degrees.
     */
    static AABB transform(AABB box, Matrix4f matrix) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        Vector3f point = new Vector3f();
        // Bits 0, 1 and 2 of i choose min or max on x, y and z.
        for (int i = 0; i < 8; i++) {
            point.set(
                    (float) ((i & 1) == 0 ? box.minX : box.maxX),
                    (float) ((i & 2) == 0 ? box.minY : box.maxY),
                    (float) ((i & 4) == 0 ? box.minZ : box.maxZ));
            matrix.transformPosition(point);
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            minZ = Math.min(minZ, point.z);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            maxZ = Math.max(maxZ, point.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ---- fence gates ----

    /** The gate's facing, the direction it swings. */
    public static Direction gateSwing(BlockState state) {
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /** The horizontal direction along which the gate spans. */
    public static Direction gateSpan(BlockState state) {
        return gateSwing(state).getClockWise();
    }

    /** The vertical hinge of one gate half: the pivot sits 7/16 from the centre
     * along the span, on the side chosen by {@code positive}. */
    public static Hinge gateHalf(BlockState state, boolean positive) {
        Direction span = gateSpan(state);
        Direction swing = gateSwing(state);
        double sx = span.getStepX();
        double sz = span.getStepZ();
        double s = positive ? 1.0 : -1.0;
        // E.g. facing north gives span east (step x 1). The positive half then has its pivot at px
        // 0.9375, pz 0.5.
        double px = 0.5 + sx * s * 7.0 / 16.0;
        double pz = 0.5 + sz * s * 7.0 / 16.0;
        // pick the rotation direction that swings the half towards the facing
        double dx = -sz * s;
        double dz = -(-sx * s);
        double outward = dx * swing.getStepX() + dz * swing.getStepZ();
        return new Hinge(Kind.GATE, 'y', px, 0.5, pz, outward > 0.0 ? 1 : -1);
    }

    /** Turns a closed gate facing away from {@code sweep} to face it; otherwise
     * returns the state unchanged. */
    public static BlockState gateOpenedBy(BlockState state, Direction sweep) {
        // Open gates and gates not facing away from the sweep are returned as they are.
        if (isOpen(state) || state.getValue(BlockStateProperties.HORIZONTAL_FACING) != sweep.getOpposite()) {
            return state;
        }
        // Only the facing changes; OPEN is left as it was.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, sweep);
    }
}

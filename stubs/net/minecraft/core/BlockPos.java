package net.minecraft.core;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Written as the list [x, y, z]. */
    public static final Codec<BlockPos> CODEC = Codec.<List<Integer>>of(pos -> pos, data -> ((List<?>) data).stream().map(n -> ((Number) n).intValue()).toList())
            .xmap(list -> new BlockPos(list.get(0), list.get(1), list.get(2)), pos -> List.of(pos.getX(), pos.getY(), pos.getZ()));

    /** Sent as the packed long of {@link #asLong()}. */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override public BlockPos decode(ByteBuf buffer) { return BlockPos.of(buffer.readLong()); }
        @Override public void encode(ByteBuf buffer, BlockPos pos) { buffer.writeLong(pos.asLong()); }
    };

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The block the point lies in. */
    public static BlockPos containing(Vec3 point) {
        return containing(point.x, point.y, point.z);
    }

    /** Packs x and z into 26 bits and y into 12 bits. */
    public long asLong() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL;
    }

    /** The packed form of the coordinates (see {@link #asLong()}). */
    public static long asLong(int x, int y, int z) {
        return new BlockPos(x, y, z).asLong();
    }

    /**
     * Every position of the box between the two corners, x fastest, then y, then z. The same
     * mutable position is handed out each step: callers keep a copy ({@link #immutable()}).
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        return () -> new java.util.Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;
            private final long count = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);

            @Override
            public boolean hasNext() {
                return index < count;
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) throw new java.util.NoSuchElementException();
                int dx = (int) (index % (x1 - x0 + 1));
                int dy = (int) (index / (x1 - x0 + 1) % (y1 - y0 + 1));
                int dz = (int) (index / ((long) (x1 - x0 + 1) * (y1 - y0 + 1)));
                index++;
                cursor.set(x0 + dx, y0 + dy, z0 + dz);
                return cursor;
            }
        };
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() { return relative(Direction.UP); }

    public BlockPos above(int distance) { return relative(Direction.UP, distance); }

    public BlockPos below() { return relative(Direction.DOWN); }

    public BlockPos below(int distance) { return relative(Direction.DOWN, distance); }

    public BlockPos north() { return relative(Direction.NORTH); }

    public BlockPos south() { return relative(Direction.SOUTH); }

    public BlockPos west() { return relative(Direction.WEST); }

    public BlockPos east() { return relative(Direction.EAST); }

    public BlockPos east(int distance) { return relative(Direction.EAST, distance); }

    public BlockPos immutable() { return this; }

    /** The squared distance from the block's centre to the point. */
    public double distToCenterSqr(Vec3 point) {
        double dx = getX() + 0.5 - point.x, dy = getY() + 0.5 - point.y, dz = getZ() + 0.5 - point.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    /** A mutable position starting here. */
    public MutableBlockPos mutable() {
        return new MutableBlockPos().set(getX(), getY(), getZ());
    }

    /** A block position that can be moved, to probe many positions without making new ones. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        @Override
        public MutableBlockPos set(int x, int y, int z) {
            super.set(x, y, z);
            return this;
        }

        /** Moves to {@code origin} plus the offset. */
        public MutableBlockPos setWithOffset(Vec3i origin, int dx, int dy, int dz) {
            set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
            return this;
        }

        /** Positions derived from a mutable one are fixed. */
        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}

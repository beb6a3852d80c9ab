package net.caffeinemc.mods.lithium.common.entity.movement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Lithium's block collision sweeper: walks the cells around an entity's box (the box
 * grown by one cell on every side) and finds the blocks whose collision shapes meet the box. A
 * cell's distance is how many axes put it in that outer ring: 0 inside, 1 beside a face, 2 along an
 * edge, 3 at a corner. The sweepers skip the corners, and ask {@link #canInteractWithBlock} whether
 * a block further out than the box itself can reach into it.
 */
public abstract class ChunkAwareBlockCollisionSweeper {
    private final BlockGetter level;
    private final AABB box;
    private final CollisionContext context;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private int x, y, z;
    /** The cell the walk stands on. */
    protected final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    protected ChunkAwareBlockCollisionSweeper(BlockGetter level, @Nullable Entity entity, AABB box) {
        this.level = level;
        this.box = box;
        this.context = CollisionContext.of(entity);
        minX = (int) Math.floor(box.minX) - 1;
        minY = (int) Math.floor(box.minY) - 1;
        minZ = (int) Math.floor(box.minZ) - 1;
        maxX = (int) Math.floor(box.maxX) + 1;
        maxY = (int) Math.floor(box.maxY) + 1;
        maxZ = (int) Math.floor(box.maxZ) + 1;
        x = minX;
        y = minY;
        z = minZ;
    }

    /**
     * Whether a block in a cell at that distance can meet the box: inside it always, beside a face
     * only when its collision shape reaches out of its own cell, further out only a moving piston.
     */
    public static boolean canInteractWithBlock(BlockState state, int distance) {
        return distance == 0 || (distance == 1 ? state.hasLargeCollisionShape() : state.is(Blocks.MOVING_PISTON));
    }

    /** Steps to the next cell of the grown box; false once every cell was walked. */
    protected boolean nextCell() {
        if (y > maxY) return false;
        pos.set(x, y, z);
        if (++x > maxX) {
            x = minX;
            if (++z > maxZ) {
                z = minZ;
                y++;
            }
        }
        return true;
    }

    /** How many axes put the current cell in the outer ring of the grown box. */
    protected int distance() {
        return ring(pos.getX(), minX, maxX) + ring(pos.getY(), minY, maxY) + ring(pos.getZ(), minZ, maxZ);
    }

    private static int ring(int at, int min, int max) {
        return at == min || at == max ? 1 : 0;
    }

    /**
     * The current cell's collision shape, moved to the cell, when its block can reach the box from
     * that distance and meets it; otherwise null.
     */
    protected @Nullable VoxelShape shapeMeetingBox(int distance) {
        BlockState state = level.getBlockState(pos);
        if (!canInteractWithBlock(state, distance)) return null;
        VoxelShape shape = state.getCollisionShape(level, pos, context);
        for (AABB part : shape.toAabbs()) {
            if (part.move(pos).intersects(box)) return shape.move(pos.getX(), pos.getY(), pos.getZ());
        }
        return null;
    }
}

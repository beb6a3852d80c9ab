package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's read access to blocks. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Minecraft's BlockGetter leaves getFluidState abstract; here it defaults to the block state's
     * fluid.
     */
    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Visits the blocks the segment passes through, in order, until the visitor returns a result;
     * without one, the result is what {@code onMiss} makes of the context.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, java.util.function.BiFunction<C, BlockPos, T> visitor,
            java.util.function.Function<C, T> onMiss) {
        // With from equal to to, this still visits the start block before giving the miss, where
        // Minecraft's version returns the miss at once without visiting any block.
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            T result = visitor.apply(context, new BlockPos(x, y, z));
            if (result != null) return result;
            if (tMaxX > 1 && tMaxY > 1 && tMaxZ > 1) return onMiss.apply(context);
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
    }

    /**
     * Follows the ray block by block and returns where it first meets a block shape (or fluid)
     * the context names; a miss ends at the ray's end.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        BlockHitResult found = traverseBlocks(from, to, context, (ctx, pos) -> {
            BlockHitResult blockHit = ctx.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult fluidHit = ctx.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            return blockHit == null ? fluidHit : fluidHit == null ? blockHit
                    : from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(blockHit.getLocation()) ? fluidHit : blockHit;
        }, ctx -> null);
        if (found != null) return found;
        Direction back = Direction.UP;
        double ax = Math.abs(delta.x), ay = Math.abs(delta.y), az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) back = delta.x > 0 ? Direction.WEST : Direction.EAST;
        else if (ay >= az) back = delta.y > 0 ? Direction.DOWN : Direction.UP;
        else back = delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
        return BlockHitResult.miss(to, back, BlockPos.containing(to.x, to.y, to.z));
    }
}

package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's ray description: start, end, which block shapes and fluids stop it. */
public class ClipContext {
    /** Which shape of a block a ray meets. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return switch (this) {
                case OUTLINE -> state.getShape(level, pos, context);
                case VISUAL -> state.getVisualShape(level, pos, context);
                // FALLDAMAGE_RESETTING uses the collision shape here; in Minecraft it is a full
                // block for blocks tagged fall-damage-resetting and empty otherwise.
                case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, context);
            };
        }
    }

    /** Which fluids stop a ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean stops(FluidState fluid) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> fluid.isSource();
                case ANY -> !fluid.isEmpty();
                case WATER -> fluid.is(net.minecraft.world.level.material.Fluids.WATER)
                        || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER);
            };
        }
    }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** The block's shape this ray meets. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    /** The fluid's shape this ray meets: a whole block for a fluid that stops it. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        // A stopping fluid counts as a full block here, while Minecraft uses the fluid's own
        // shape, which follows its height.
        return fluid.stops(state) ? Shapes.block() : Shapes.empty();
    }
}

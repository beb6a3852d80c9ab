package de.calsator.deko.hit;

import de.calsator.deko.light.LampBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Lamp hits: a hit raises {@link LampBlock#DAMAGE} to 2, or to 3 for some
 * blasts, plays glass effects and may drop shards nearby.
 */
final class LampHits {

    // region Static

    static long lampBreaks;

    /** Chance that a blast breaks the lamp to damage 3 instead of 2. */
    static final float TORN_BY_BLAST = 0.4f;

    /** Within this distance a sneaking player does not break the lamp. */
    static final double CAREFUL_REACH = 4.5;

    // endregion
    // region API

    private LampHits() {}

    /**
     * Both the block class and the DAMAGE property are required.
     */
    static boolean isLamp(BlockState state) {
        return state.getBlock() instanceof LampBlock && state.hasProperty(LampBlock.DAMAGE);
    }

    static boolean intact(BlockState state) {
        // Damage 0 or 1 counts as intact. Damage 2 and above counts as broken.
        return isLamp(state) && state.getValue(LampBlock.DAMAGE) < 2;
    }

    /**
     * @param blast true for explosions, false for direct hits
     * @return whether the shatter took place
     */
    static boolean shatter(ServerLevel level, BlockPos pos, BlockState state, @Nullable Entity actor, @Nullable Vec3 impulse, boolean blast) {
        // An already broken lamp changes nothing and counts nothing.
        if (!intact(state)) return false;
        // A sneaking player close to the lamp does not break it.
        if (!blast && actor instanceof Player player && player.isShiftKeyDown() && player.distanceToSqr(Vec3.atCenterOf(pos)) <= CAREFUL_REACH * CAREFUL_REACH)
            return false;

        RandomSource random = level.getRandom();
        int target = 2;
        // Direct hits always set damage 2. Blasts set 3 in 40 % of cases.
        if (blast && random.nextFloat() < TORN_BY_BLAST) target = 3;
        // Read from the old state before setBlock replaces it.
        boolean sparks = LampBlock.isOn(state) && LampBlock.lightOf(((LampBlock) state.getBlock()).spec.light(), state) > 0;
        if (!level.setBlock(pos, state.setValue(LampBlock.DAMAGE, target), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE))
            return false;

        // Counted only after the block change succeeded.
        GlassBreak.breaks++;
        lampBreaks++;
        // The shape comes from the pre-break state.
        VoxelShape shape = state.getShape(level, pos);
        AABB action = new AABB(pos);
        AABB localAabb = shape.isEmpty() ? action : shape.bounds().move(pos);
        // clamp the shape bounds into the block cube
        AABB collision = localAabb.intersects(action) ? localAabb.intersect(action) : action;
        // Impulses of length under 0.01 count as absent and fall back to a slight downward
        // direction.
        Vec3 direction = impulse != null && impulse.lengthSqr() > 1.0E-4 ? impulse.normalize() : new Vec3(0, -0.4, 0);
        Vec3 center = collision.getCenter();
        if (impulse != null && actor != null) {
            // Moves the effect center back toward the hitter by at most 0.25, e.g. a block of size
            // 0.5 moves it by 0.1.
            center = center.subtract(direction.scale(Math.min(0.25, collision.getSize() * 0.2)));
        }
        GlassBreak.sounds(level, center, target == 3 ? 3 : 2, 0.2f, random);
        // Spread is half the clamped box size on each axis, at least 0.1.
        GlassBreak.particles(level, center, direction, target == 3 ? 12 : 8, Math.max(0.1, collision.getXsize() * 0.5), Math.max(0.1, collision.getYsize() * 0.5), random);
        // Electric spark burst for the on lamp.
        if (sparks)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 6, 0.12, 0.12, 0.12, 0.25);


        shards(level, pos, state, random);
        return true;
    }

    // endregion
    // region Fall shards

    private static void shards(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (!(state.getBlock() instanceof LampBlock lamp)) return;
        // One in four breaks drops no shard.
        if (random.nextInt(4) == 0) return;

        Direction mount = lamp.supportDir(state);
        if (mount == Direction.DOWN) {
            // standing lamp: one shard on a horizontal neighbour
            for (Direction horizontal : Direction.Plane.HORIZONTAL) {
                BlockPos candidate = pos.relative(horizontal);
                // Stops at the first neighbour where a shard could be placed.
                if (GlassBreak.placeShard(level, candidate, random)) return;
            }
            return;
        }

        // otherwise the shard falls down through air, at most 8 blocks
        for (int step = 1; step <= 8; step++) {
            BlockPos candidate = pos.below(step);
            // The fall stops at the first unloaded or non-air block.
            if (!level.isLoaded(candidate) || !level.getBlockState(candidate).isAir()) return;
            if (GlassBreak.placeShard(level, candidate, random)) return;
        }
    }

    // endregion
}

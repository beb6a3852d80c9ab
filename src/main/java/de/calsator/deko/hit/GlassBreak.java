package de.calsator.deko.hit;

import de.calsator.deko.machine.MachineBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Shatters glass on hit: lamps, decor glass with the {@link GlassProps#INTACT} property, and
 * machine glass fronts. Each shatter plays layered glass sounds, sends glass particles and may
 * place glass shard blocks next to the block.
 */
final class GlassBreak {
    /** upper bound for particles per shatter */
    static final int MAX_PARTICLES = 18;

    /** total shatters of machines and decor glass */
    static long breaks;

    /** shatters of decor glass only */
    static long decorBreaks;

    /**
     * Ids are resolved when a shard is placed. Ids that are not registered place nothing.
     */
    private static final String[] SHARDS = {
        "b7_decor:glassshards",
        "b7_decor:glassshards_2",
        "b7_decor:glassshards_3",
    };

    private GlassBreak() {
    }

    /** is there still anything to break in this block? */
    static boolean intact(final BlockState state) {
        return GlassProps.intact(state) || machineIntact(state) || LampHits.intact(state);
    }

    /** is this a machine with an intact glass front? */
    static boolean machineIntact(final BlockState state) {
        return state.getBlock() instanceof MachineBlock machine && machine.glassIntact(state);
    }

    /**
     * Can this block have glass to shatter, intact or already shattered?
     */
    static boolean hasGlass(final BlockState state) {
        // A negative breakState marks a machine without a glass front.
        return state.hasProperty(GlassProps.INTACT)
            || state.getBlock() instanceof MachineBlock machine && machine.spec.breakState >= 0
            || LampHits.isLamp(state);
    }

    /**
     * @return whether there was anything left to break
     */
    static boolean shatter(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        @Nullable final Entity projectile,
        @Nullable final Vec3 direction
    ) {
        return shatter(level, pos, state, projectile, direction, false);
    }

    /**
     * @param explosion whether the hit came from an explosion; passed on to lamps
     */
    static boolean shatter(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        @Nullable final Entity projectile,
        @Nullable final Vec3 direction,
        final boolean explosion
    ) {
        // Lamps are checked first, so a lamp that also carries INTACT goes through LampHits.
        if (LampHits.isLamp(state)) {
            return LampHits.shatter(level, pos, state, projectile, direction, explosion);
        }
        if (state.hasProperty(GlassProps.INTACT)) {
            return shatterDecor(level, pos, state, projectile, direction);
        }
        // What remains is a machine with an intact front. Anything else has nothing to break.
        if (!(state.getBlock() instanceof MachineBlock machine) || !machine.glassIntact(state)) {
            return false;
        }
        // The state is switched before the effects play, so a second hit sees the front as already
        // broken.
        machine.setMachineState(level, pos, state, machine.spec.breakState);
        breaks++;
        final RandomSource random = level.getRandom();
        Vec3 effectPos = Vec3.atCenterOf(pos);
        // Missing or near-zero directions, with a length below 0.01, fall back to a mostly upward
        // spray.
        final Vec3 shotDir = direction != null && direction.lengthSqr() > 1.0E-4
            ? direction.normalize() : new Vec3(0.0, 0.6, 0.0);
        // The effects only move toward the shooter when there is both a direction and a
        // projectile.
        if (direction != null && projectile != null) {
            effectPos = effectPos.subtract(shotDir.scale(0.35)); // moved toward the shooter
        }
        // larger machines get an extra sound layer
        final int layers = machine.spec.parts() >= 6 ? 4 : 3;
        sounds(level, effectPos, layers, 0f, random);
        // The count is 8 plus one per part, capped at MAX_PARTICLES. For example, 4 parts give 12
        // and 12 parts give 18.
        particles(level, effectPos, shotDir, Math.min(MAX_PARTICLES, 8 + machine.spec.parts()),
            0.3, 0.4, random);
        shards(level, pos, state, machine, random);
        return true;
    }

    // ── decor glass ─────────────────────────────────────────────

    /**
     * Cases, pictures, windows with the {@link GlassProps#INTACT} property. Sound, particles
     * and shards scale with the volume of the block's shape inside its cell.
     */
    private static boolean shatterDecor(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        @Nullable final Entity projectile,
        @Nullable final Vec3 direction
    ) {
        if (!GlassProps.intact(state)) {
            return false;
        }
        // If the change is refused, nothing is counted and no effects play. Clients are updated,
        // but neighbors get no block or shape updates.
        if (!level.setBlock(pos, state.setValue(GlassProps.INTACT, false), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
            return false;
        }
        breaks++;
        decorBreaks++;
        final RandomSource random = level.getRandom();
        final AABB cell = new AABB(pos);
        final VoxelShape shape = state.getShape(level, pos);
        // An empty shape falls back to the full cell. The bounds are moved from block-local to
        // world coordinates.
        final AABB paneBox = shape.isEmpty() ? cell : shape.bounds().move(pos);
        // only the part of the shape inside the block cell counts
        final AABB hitBox = paneBox.intersects(cell) ? paneBox.intersect(cell) : cell;
        // The volume is in blocks. A full cube is 1.0, and a pane one sixteenth thick is 0.0625.
        final double volume = hitBox.getXsize() * hitBox.getYsize() * hitBox.getZsize();
        final Vec3 shotDir = direction != null && direction.lengthSqr() > 1.0E-4
            ? direction.normalize() : new Vec3(0.0, 0.6, 0.0);
        Vec3 effectPos = hitBox.getCenter();
        if (direction != null && projectile != null) {
            // The shift is 15% of the box's mean edge, capped at 0.3. A full cube shifts by 0.15.
            effectPos = effectPos.subtract(shotDir.scale(Math.min(0.3, hitBox.getSize() * 0.15)));
        }
        // Example: a full cube gets 4 layers, a 0.0625 pane gets 3, and a 0.03 pane gets 2.
        final int layers = volume >= 0.35 ? 4 : volume >= 0.06 ? 3 : 2;
        // small panes sound higher
        sounds(level, effectPos, layers, volume >= 0.06 ? 0f : 0.25f, random);
        // The count is 5 + round(volume × 18), clamped to 5..18. A 0.0625 pane gives 6, and a full
        // cube gives 23, capped to 18.
        particles(level, effectPos, shotDir,
            Math.max(5, Math.min(MAX_PARTICLES, 5 + (int) Math.round(volume * MAX_PARTICLES))),
            Math.max(0.12, hitBox.getXsize() * 0.5), Math.max(0.12, hitBox.getYsize() * 0.5), random);
        // small panes leave a shard two times in three
        final boolean fell = volume >= 0.06 || random.nextInt(3) != 0;
        if (fell) {
            decorShards(level, pos, state, random);
        }
        return true;
    }

    // ── shared: multi-sound, particles, litter ───────────────────────────────

    static void sounds(
        final ServerLevel level,
        final Vec3 at,
        final int layers,
        final float pitchOffset,
        final RandomSource random
    ) {
        for (int layer = 0; layer < layers; layer++) {
            // The pitch ranges from 0.75 to 1.4, plus pitchOffset.
            final float pitch = 0.75f + pitchOffset + random.nextFloat() * 0.65f;
            // first layer loud, the others quieter
            final float volume = layer == 0 ? 1.1f : 0.55f + random.nextFloat() * 0.35f;
            level.playSound(
                null, at.x, at.y, at.z,
                SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, volume, pitch
            );
        }
    }

    static void particles(
        final ServerLevel level,
        final Vec3 center,
        final Vec3 towardShooter,
        final int count,
        final double reachX,
        final double reachY,
        final RandomSource random
    ) {
        final BlockParticleOption clear =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GLASS.defaultBlockState());
        final BlockParticleOption blue = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.STAINED_GLASS.pick(DyeColor.LIGHT_BLUE).defaultBlockState());
        // Every third particle, at indices 0, 3, 6 and so on, is light blue.
        for (int particle = 0; particle < count; particle++) {
            final double x = towardShooter.x + (random.nextDouble() - 0.5) * 0.9;
            // The y component spans -0.16 to 0.64, so the spray tends upward.
            final double y = towardShooter.y + (random.nextDouble() - 0.2) * 0.8;
            final double z = towardShooter.z + (random.nextDouble() - 0.5) * 0.9;
            final double speed = 0.25 + random.nextDouble() * 0.35;
            // With a count of 0, sendParticles uses x, y and z as the motion direction and speed
            // as its scale.
            level.sendParticles(
                particle % 3 == 0 ? blue : clear,
                center.x + (random.nextDouble() - 0.5) * 2 * reachX,
                center.y + (random.nextDouble() - 0.5) * 2 * reachY,
                center.z + (random.nextDouble() - 0.5) * 2 * reachX,
                0, x, y, z, speed
            );
        }
    }

    /** places one shard on the side the block is facing. */
    private static void decorShards(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        final RandomSource random
    ) {
        // Blocks without a horizontal facing leave no shard.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            placeShard(level, pos.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING)), random);
        }
    }

    /** places a random shard block on a loaded air block above a sturdy floor. */
    static boolean placeShard(
        final ServerLevel level,
        final BlockPos pos,
        final RandomSource random
    ) {
        // Positions in unloaded chunks are skipped. Only air above a sturdy top face takes a
        // shard.
        if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()
            || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }
        final Block chosen = BuiltInRegistries.BLOCK.getOptional(
            Identifier.parse(SHARDS[random.nextInt(SHARDS.length)])).orElse(null);
        // Both null and AIR are rejected, so an unknown id places nothing.
        if (chosen == null || chosen == Blocks.AIR) {
            return false;
        }
        BlockState state = chosen.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                Direction.Plane.HORIZONTAL.getRandomDirection(random));
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return true;
    }

    /**
     * Places shards in front of the machine's bottom front parts: one for machines of up to
     * four parts, two otherwise, at shuffled positions.
     */
    private static void shards(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        final MachineBlock machine,
        final RandomSource random
    ) {
        final List<BlockPos> fronts = new ArrayList<>();
        final Direction facing = state.getValue(MachineBlock.FACING);
        final BlockPos anchor = machine.anchorOf(pos, state);
        // only parts in the bottom front row
        for (int part = 0; part < machine.spec.parts(); part++) {
            // Only parts in the bottom row at depth 0 are used.
            if (machine.spec.py(part) != 0 || machine.spec.pz(part) != 0) {
                continue;
            }
            // The position of each such part, moved one block further in the facing direction.
            fronts.add(anchor.offset(machine.offset(machine.spec.px(part), 0, 0, facing)).relative(facing));
        }
        // Collections.shuffle needs a java.util.Random, so one is seeded from the level's random
        // source.
        Collections.shuffle(fronts, new Random(random.nextLong()));
        int shardLeft = machine.spec.parts() <= 4 ? 1 : 2;
        for (final BlockPos front : fronts) {
            if (shardLeft <= 0) {
                break;
            }
            // A position that refuses a shard does not use up the count, so the next shuffled
            // front is tried.
            if (placeShard(level, front, random)) {
                shardLeft--;
            }
        }
    }
}

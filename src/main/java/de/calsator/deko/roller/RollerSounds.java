package de.calsator.deko.roller;

import de.calsator.deko.bunker.BunkerDoorMotion;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Picks and plays the one-shot door sounds for each tick of a door motion. */
public final class RollerSounds {

    /** Number of one-shot sounds played so far. */
    public static final AtomicInteger EVENTS = new AtomicInteger();

    private RollerSounds() {
    }

    /** The sounds for exactly this tick of the motion clock. */
    public static void play(ServerLevel level, BlockPos at, BunkerDoorMotion motion, boolean opening, long clock) {
        RandomSource rng = level.getRandom();
        if (opening) {
            // — OPENING: unlock → move → open.
            if (clock == 0L) sound(level, at, SoundEvents.LEVER_CLICK, 1.1F, 0.55F);
            // The max keeps this off tick 0, where the lever click plays. For example, unlockEnd
            // 10 plays it at tick 7, and unlockEnd 3 plays it at tick 1.
            if (clock == Math.max(1, motion.unlockEnd() - 3))
                sound(level, at, SoundEvents.IRON_DOOR_OPEN, 0.55F, 0.5F); // shortly before unlocking ends
            // The difference is this tick's movement progress; negative values are treated as no
            // movement in rattle.
            if (clock >= motion.moveStart() && clock < motion.moveEnd()) // while moving
                rattle(level, at, rng, motion.move(clock + 1, true) - motion.move(clock, true),
                        motion.moveEnd() - motion.moveStart(), clock, 1.0F);
            if (clock == motion.moveEnd()) { // move finished
                sound(level, at, SoundEvents.IRON_TRAPDOOR_OPEN, 1.0F, 0.55F);
                sound(level, at, SoundEvents.CHAIN_FALL, 0.8F, 0.7F);
            }
        } else {
            // — CLOSING: move → shut → lock.
            if (clock == 0L) sound(level, at, SoundEvents.LEVER_CLICK, 1.1F, 0.5F);
            // Here the difference is taken the other way round, so a falling move value counts as
            // positive movement.
            if (clock >= 1 && clock < motion.closeMoveEnd()) // while moving
                rattle(level, at, rng, motion.move(clock, false) - motion.move(clock + 1, false),
                        motion.closeMoveEnd(), clock, 1.25F);
            if (clock == motion.closeMoveEnd()) { // shut
                sound(level, at, SoundEvents.ANVIL_LAND, 0.55F, 0.7F);
                sound(level, at, SoundEvents.IRON_TRAPDOOR_CLOSE, 1.0F, 0.5F);
                sound(level, at, SoundEvents.CHAIN_BREAK, 0.9F, 0.8F);
            }
            if (clock == Math.max(1, motion.lockEnd() - 3))
                sound(level, at, SoundEvents.IRON_DOOR_CLOSE, 0.8F, 0.6F); // shortly before locking ends
        }
    }

    /** Movement rattle: more movement per tick → more frequent and higher-pitched knocks. */
    private static void rattle(ServerLevel level, BlockPos at, RandomSource rng, float dm, int moveTicks, long clock, float gain) {
        // Example: a 20-tick move progressing evenly by 0.05 per tick gives activity 1.0.
        float activity = Math.max(0F, dm) * Math.max(1, moveTicks); // movement this tick relative to the average
        // The knock chance runs from 35% with no movement to certain at activity 1 or above.
        if (rng.nextFloat() < Math.min(1F, 0.35F + 0.65F * activity)) {
            sound(level, at, SoundEvents.CHAIN_STEP, gain * (0.5F + 0.2F * rng.nextFloat()),
                    0.5F + 0.55F * rng.nextFloat() * activity + 0.1F);
        }
        if (clock % 3 == 0 && activity > 0.2F)
            sound(level, at, SoundEvents.COPPER_GRATE_STEP, 0.45F * gain, 0.55F + 0.4F * rng.nextFloat());
        if (clock % 7 == 0 && activity > 0.4F)
            sound(level, at, SoundEvents.CHAIN_HIT, 0.5F * gain, 0.6F + 0.3F * rng.nextFloat());
        // This knock plays every 11th tick even when the door is not moving.
        if (clock % 11 == 0)
            sound(level, at, SoundEvents.METAL_HIT, 0.3F * gain, 0.45F + 0.2F * rng.nextFloat());
    }

    private static void sound(ServerLevel level, BlockPos at, SoundEvent event, float volume, float pitch) {
        // Counts every sound played through this helper, including all rattle knocks.
        EVENTS.incrementAndGet();
        level.playSound(null, at, event, SoundSource.BLOCKS, volume, pitch);
    }
}

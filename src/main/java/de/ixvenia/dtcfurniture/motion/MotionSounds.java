package de.ixvenia.dtcfurniture.motion;

import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Mechanical sounds for moving parts: an opening sound when a part leaves 0,
 * a closing sound when it returns to 0 (a slam when it arrives fast), plus
 * game events for fast openings and slams.
 */
public final class MotionSounds {
    /** Speed at or above which arrival at zero counts as a slam. */
    public static final float SLAM_SPEED = 2.2F;

    private MotionSounds() {
    }

    /**
     * Plays the sound for a part moving from {@code before} to {@code after}.
     * {@code speed} is the part's velocity and {@code player} the instigator.
     */
    public static void onMoved(
            Level level,
            BlockPos pos,
            BlockState state,
            BlockSpec spec,
            PartSpec part,
            int before,
            int after,
            float speed,
            ServerPlayer player
    ) {
        // The sign of speed gives the direction; only its magnitude sets volume, pitch and slam.
        float fast = Math.abs(speed);
        // A null sound name is simply not metal.
        boolean metal = "metal".equals(spec.sound);
        // Only moves that leave or reach 0 make a sound. Moves between two nonzero values, or from
        // 0 to 0, are silent.
        if (before == 0 && after > 0) {
            // Lifting off: volume follows the speed; fast openings also
            // raise a game event.
            float volume = Math.clamp(0.08F + fast * 0.25F, 0.08F, 0.7F);
            level.playSound(null, pos, open(part, metal), SoundSource.BLOCKS,
                    volume, 0.9F + level.getRandom().nextFloat() * 0.2F);
            if (fast > 1.2F) {
                level.gameEvent(player, GameEvent.BLOCK_OPEN, pos);
            }
        } else if (before > 0 && after == 0) {
            // Arrival at zero: fast = slam at full volume, slow = quieter close.
            boolean slam = fast >= SLAM_SPEED;
            // E.g. fast 2.0 gives a close at 0.56. The 0.6 cap is reached at 2.16, just below
            // SLAM_SPEED.
            float volume = slam ? 1.0F : Math.clamp(0.06F + fast * 0.25F, 0.06F, 0.6F);
            level.playSound(null, pos,
                    slam ? slam(part, metal) : close(part, metal),
                    SoundSource.BLOCKS, volume,
                    (slam ? 0.85F : 1.0F) + level.getRandom().nextFloat() * 0.15F);
            if (slam) {
                level.gameEvent(player, GameEvent.BLOCK_CLOSE, pos);
            }
        }
    }

    private static SoundEvent open(PartSpec part, boolean metal) {
        if (part.slide()) {
            return ModSounds.DRAWER_OPEN.get();
        }
        if (part.axis() == 'x') {
            return ModSounds.LID_OPEN.get();
        }
        return metal ? ModSounds.METAL_DOOR_OPEN.get() : ModSounds.DOOR_OPEN.get();
    }

    private static SoundEvent close(PartSpec part, boolean metal) {
        if (part.slide()) {
            return ModSounds.DRAWER_CLOSE.get();
        }
        if (part.axis() == 'x') {
            return ModSounds.LID_CLOSE.get();
        }
        return metal ? ModSounds.METAL_DOOR_CLOSE.get() : ModSounds.DOOR_CLOSE.get();
    }

    /**
     * There is no lid slam, so an x-axis lid that slams uses the door slam sound.
     */
    private static SoundEvent slam(PartSpec part, boolean metal) {
        if (part.slide()) {
            return ModSounds.DRAWER_SLAM.get();
        }
        return metal ? ModSounds.METAL_DOOR_SLAM.get() : ModSounds.DOOR_SLAM.get();
    }
}

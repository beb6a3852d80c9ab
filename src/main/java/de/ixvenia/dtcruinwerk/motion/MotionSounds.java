package de.ixvenia.dtcruinwerk.motion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Which sound a motion event plays, chosen by the compartment's sound group. Called from
 * the server-side apply in {@link MotionBlockEntity}.
 */
public final class MotionSounds {
    private MotionSounds() {}

    /** On the edge from closed (0) to open (>0) the open sound plays, on the opposite
     *  edge the close sound — no matter who drives the amount. */
    public static void onMoved(Level level, BlockPos pos, String soundGroup, int before, int after,
                               float speed, ServerPlayer by) {
        // Closing speeds arrive negative; only the magnitude sets volume and slam.
        float s = Math.abs(speed);
        // Moves between two nonzero amounts play nothing and emit no game event.
        if (before == 0 && after > 0) {
            // Speed 1.6 (full open) gives 0.10+0.40 = 0.50. The clamp caps fast opens at 0.70.
            float vol = clamp(0.10f + s * 0.25f, 0.10f, 0.70f);
            level.playSound(null, pos, open(soundGroup), SoundSource.BLOCKS, vol, 0.9f + level.getRandom().nextFloat() * 0.2f);
            // The player is null for moves driven by screens or clearance.
            level.gameEvent(by, GameEvent.BLOCK_OPEN, pos);
        } else if (before > 0 && after == 0) {
            boolean slam = s >= SLAM;
            // Speed -1.2 gives 0.08+0.30 = 0.38. At magnitude 2.2 or more the close is a slam at
            // full volume.
            float vol = slam ? 1.0f : clamp(0.08f + s * 0.25f, 0.08f, 0.60f);
            float pitch = (slam ? 0.8f : 1.0f) + level.getRandom().nextFloat() * 0.15f;
            level.playSound(null, pos, close(soundGroup), SoundSource.BLOCKS, vol, pitch);
            level.gameEvent(by, GameEvent.BLOCK_CLOSE, pos);
        }
    }

    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Closing speeds at or above this count as a slam: full volume, lower pitch. */
    static final float SLAM = 2.2f;

    static SoundEvent open(String group) {
        return switch (group) {
            case "wood_door" -> SoundEvents.WOODEN_DOOR_OPEN;
            case "metal_door", "fridge" -> SoundEvents.IRON_DOOR_OPEN;
            case "metal_drawer", "metal_lid" -> SoundEvents.IRON_TRAPDOOR_OPEN;
            case "lid" -> SoundEvents.CHEST_OPEN;
            case "cardboard", "suitcase", "fabric", "rummage" -> SoundEvents.BUNDLE_INSERT;
            // Unknown groups fall back to the barrel sounds. close() must cover the same groups so
            // each group's open and close sounds match.
            default -> SoundEvents.BARREL_OPEN;
        };
    }

    static SoundEvent close(String group) {
        return switch (group) {
            case "wood_door" -> SoundEvents.WOODEN_DOOR_CLOSE;
            case "metal_door", "fridge" -> SoundEvents.IRON_DOOR_CLOSE;
            case "metal_drawer", "metal_lid" -> SoundEvents.IRON_TRAPDOOR_CLOSE;
            case "lid" -> SoundEvents.CHEST_CLOSE;
            case "cardboard", "suitcase", "fabric", "rummage" -> SoundEvents.BUNDLE_DROP_CONTENTS;
            default -> SoundEvents.BARREL_CLOSE;
        };
    }
}

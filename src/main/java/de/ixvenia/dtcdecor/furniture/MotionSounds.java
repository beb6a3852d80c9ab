package de.ixvenia.dtcdecor.furniture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/** Server-side open/close sounds, played when a part crosses the
 * closed/open threshold. A close only counts as a slam once the speed
 * reaches {@link #SLAM_SPEED}. */
final class MotionSounds {

    /** Speed from which a close counts as a slam. */
    static final float SLAM_SPEED = 2.2f;

    private MotionSounds() {}

    /**
     * Sound plays only when a part crosses zero, from closed to open or back; moves that stay open
     * or stay closed are silent. A null player still hears the sound but never raises a game
     * event.
     */
    static void onMoved(Level level, BlockPos pos, FurnitureData.Part part,
                        int prev, int now, float speed, @Nullable ServerPlayer by) {
        // The sign of the speed is ignored, since the direction comes from prev and now.
        float absSpeed = Math.abs(speed);
        if (prev == 0 && now > 0) {
            // Volume follows speed: a slow open is almost mute, and only
            // a fast one raises a game event.
            float vol = Math.clamp(0.12f + absSpeed * 0.25f, 0.12f, 0.7f);
            // Volume runs from 0.12 at rest to 0.37 at speed 1.0 and caps at 0.7 from about 2.32.
            // Up to 0.15 of random pitch is added.
            level.playSound(null, pos, open(part.sound()), SoundSource.BLOCKS,
                    vol, pitch(part.sound()) + level.getRandom().nextFloat() * 0.15f);
            if (absSpeed > 1.2f && by != null) {
                level.gameEvent(by, GameEvent.BLOCK_OPEN, pos);
            }
        } else if (prev > 0 && now == 0) {
            // A slam plays at full volume and lower pitch and raises a
            // game event.
            boolean slam = absSpeed >= SLAM_SPEED;
            // Speed 1.0 gives 0.35, and the 0.6 cap is reached at 2.0. Between 2.0 and SLAM_SPEED
            // the volume stays at 0.6, then jumps to 1.0.
            float vol = slam ? 1.0f : Math.clamp(0.1f + absSpeed * 0.25f, 0.1f, 0.6f);
            level.playSound(null, pos, close(part.sound()), SoundSource.BLOCKS,
                    vol, (slam ? 0.8f : 1.0f) * pitch(part.sound())
                            + level.getRandom().nextFloat() * 0.12f);
            if (slam && by != null) {
                level.gameEvent(by, GameEvent.BLOCK_CLOSE, pos);
            }
        }
    }

    /** Base pitch per material: drawers high, fridges low. */
    private static float pitch(String material) {
        // Materials not listed use 0.95, just as open and close fall back to the barrel sounds.
        return switch (material) {
            case "metal_drawer", "wooden_drawer" -> 1.25f;
            case "cardboard", "fabric", "suitcase" -> 1.10f;
            case "fridge" -> 0.80f;
            default -> 0.95f;
        };
    }

    private static SoundEvent open(String material) {
        return switch (material) {
            case "metal_lid" -> SoundEvents.IRON_TRAPDOOR_OPEN;
            case "metal_drawer" -> SoundEvents.IRON_TRAPDOOR_OPEN;
            case "metal_door", "fridge" -> SoundEvents.IRON_DOOR_OPEN;
            case "wood_door" -> SoundEvents.WOODEN_DOOR_OPEN;
            case "wooden_drawer" -> SoundEvents.CHISELED_BOOKSHELF_PICKUP;
            case "cardboard" -> SoundEvents.BUNDLE_DROP_CONTENTS;
            // Fabric and suitcase use one sound in both directions. This constant is a holder,
            // hence value().
            case "fabric", "suitcase" -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
            case "lid" -> SoundEvents.CHEST_OPEN;
            default -> SoundEvents.BARREL_OPEN;
        };
    }

    private static SoundEvent close(String material) {
        return switch (material) {
            case "metal_lid" -> SoundEvents.IRON_TRAPDOOR_CLOSE;
            case "metal_drawer" -> SoundEvents.IRON_TRAPDOOR_CLOSE;
            case "metal_door", "fridge" -> SoundEvents.IRON_DOOR_CLOSE;
            case "wood_door" -> SoundEvents.WOODEN_DOOR_CLOSE;
            case "wooden_drawer" -> SoundEvents.CHISELED_BOOKSHELF_INSERT;
            case "cardboard" -> SoundEvents.BUNDLE_INSERT;
            case "fabric", "suitcase" -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
            case "lid" -> SoundEvents.CHEST_CLOSE;
            default -> SoundEvents.BARREL_CLOSE;
        };
    }
}

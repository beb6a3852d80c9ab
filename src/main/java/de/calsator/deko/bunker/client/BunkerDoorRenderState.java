package de.calsator.deko.bunker.client;

import de.calsator.deko.bunker.BunkerDoorKind;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Per-frame render state for a bunker door. Carries only primitives and model-space
 * values, no block/entity references.
 *
 * <p>{@link #unlock()} and {@link #move()} are both in {@code [0,1]}: {@code unlock}
 * drives the hand-wheels / levers / bars / pins (the lock mechanism), {@code move}
 * the leaf and lid travel. The renderer applies the whole-block {@link #facing} turn
 * and the status-light colour, so the model can stay in its canonical north-facing space.
 */
public final class BunkerDoorRenderState extends BlockEntityRenderState {

    /**
     * These defaults hold only until the first extract. The renderer overwrites every field each
     * frame.
     */
    BunkerDoorKind kind = BunkerDoorKind.CLASSIC_SINGLE;
    Direction facing = Direction.NORTH;
    float unlock;           // 0 locked … 1 fully retracted
    float move;             // 0 closed … 1 open
    int damage;             // damage stage, used for the roller texture
    /**
     * For rollers, the renderer turns a positive value into a fixed travel fraction that replaces
     * move.
     */
    int jam;                // roller only: holds the roller partway
    /**
     * This is replaced on every extract by the renderer's red, green or blinking tint.
     */
    int lightColor = -47566; // status-light tint; packed ARGB

    public float unlock() {
        return unlock;
    }

    public float move() {
        return move;
    }

    public int damage() {
        return damage;
    }
}

/*
 * Adapts the roller grip logic to GrabDragApi. register hands the single shared instance to that
 * API. grab asks RollerGrab.grab for a Grip and, when one is found, wraps it in a Handle that
 * forwards drag, release and prompt to that Grip. The main flag that Handle.drag and
 * Handle.release receive is ignored; only grab passes it on.
 */
package de.calsator.deko.roller;

import de.calsator.physik.api.GrabDragApi;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Der Anfass-Griff für das Walze-Interface: reicht die Griffe an {@link RollerGrab} weiter.
 */
public final class RollerGrabTarget implements GrabDragApi.Target {

    public static final RollerGrabTarget INSTANCE = new RollerGrabTarget();

    private RollerGrabTarget() {
        // einmalig registriert — {@link #register} ist der Einstiegspunkt
    }

    /** Registrierung bei der {@link de.calsator.physik.api.GrabDragApi GrabDragApi}. */
    public static void register() {
        de.calsator.physik.api.GrabDragApi.register(INSTANCE);
    }

    @Override
    public GrabDragApi.@Nullable Handle grab(Level level, BlockPos clicked, BlockState state, Vec3 hand, boolean main) {
        var grip = RollerGrab.grab(level, clicked, state, hand, main);
        if (grip == null) {
            return null;
        }
        // Each successful grab builds a new Handle bound to its own Grip, so the sent flag and
        // start position belong to that one grab.
        return new GrabDragApi.Handle() {
            @Override
            public boolean drag(Vec3 hand, Vec3 delta, boolean main) {
                return grip.drag(hand, delta);
            }

            @Override
            public void release(Vec3 hand, boolean main) {
                grip.release(hand);
            }

            @Override
            public Component prompt() {
                return grip.prompt();
            }
        };
    }
}

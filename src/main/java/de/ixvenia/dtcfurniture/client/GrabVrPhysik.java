/*
 * Acts as the b7_physik grab target. Shift-grabs and pushes start a GrabVr session, and the
 * returned handle forwards drag, release and frame calls, together with the session it was made
 * for, to GrabVr. A grab that took content instead of a session gets a handle that does nothing
 * further. Hover outlines come from GrabHover only while no session runs.
 */
package de.ixvenia.dtcfurniture.client;

import de.calsator.physik.api.GrabDragApi;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Griffziel fuer b7_physik: leitet VR-Griffe, Stoesse und Hover an [GrabVr] weiter.
 */
final class GrabVrPhysik implements GrabDragApi.Target {

    /**
     * Handle for result 2 of GrabVr.start: drag reports false at once, because no session exists
     * to move.
     */
    private static final GrabDragApi.Handle EINMAL = new GrabDragApi.Handle() {
        @Override public boolean drag(Vec3 hand, Vec3 screenDelta, boolean deliberate) {
            return false;
        }

        @Override public void release(Vec3 hand, boolean deliberate) {
            // Der Inhalt wurde schon beim Greifen genommen.
        }
    };

    static void register() {
        GrabDragApi.register(new GrabVrPhysik());
    }

    @Override public GrabDragApi.Handle grab(Level level, BlockPos pos, BlockState state, Vec3 hand, boolean shift) {
        // Grabs without shift return null and start nothing here.
        if (!shift) return null;
        int result = GrabVr.start(hand);
        if (result == 2) return EINMAL;
        if (result != 1) return null;
        // On result 1, begin has stored the new session in GrabVr.bound, so the handle is tied to
        // it.
        return handle(GrabVr.bound);
    }

    @Override public GrabDragApi.Handle push(Level level, Vec3 hand, Vec3 direction) {
        if (GrabVr.probe(hand) != 1) return null;
        return handle(GrabVr.bound);
    }

    @Override public Vec3[] hover(Level level, Vec3 hand) {
        // Hover outlines are suppressed while any GrabController session is running.
        if (GrabVr.session() != null) return null;
        return GrabHover.at(hand);
    }

    /**
     * The captured session lets GrabVr ignore a stale handle. drag and frame act only while it is
     * still the current session, and release acts only while it is still bound.
     */
    private static GrabDragApi.Handle handle(Object session) {
        return new GrabDragApi.Handle() {
            @Override public boolean drag(Vec3 hand, Vec3 screenDelta, boolean deliberate) {
                return GrabVr.drag(session, hand);
            }

            @Override public void release(Vec3 hand, boolean deliberate) {
                GrabVr.release(session, hand);
            }

            @Override public void frame(Vec3 hand) {
                GrabVr.frame(session, hand);
            }
        };
    }
}

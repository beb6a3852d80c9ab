package de.ixvenia.dtcdecor.client;

import de.calsator.physik.api.GrabDragApi;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Die Moebel als Ziel fuer den Griff je Hand der Physik: greifen, schieben und
 * die Vorschau unter der Hand.
 */
final class GrabVrPhysik implements GrabDragApi.Target {

    /**
     * Die Antwort, wenn die Hand ein Fach geoeffnet hat: angenommen, aber nichts
     * zu ziehen.
     */
    private static final GrabDragApi.Handle EINMAL = new GrabDragApi.Handle() {
        // One shared instance for every compartment opened; drag returning false ends the drag at
        // once.
        @Override public boolean drag(Vec3 a, Vec3 b, boolean heftig) {
            return false;
        }
        @Override public void release(Vec3 at, boolean heftig) {}
    };

    static void register() {
        GrabDragApi.register(new GrabVrPhysik());
    }

    @Override public GrabDragApi.Handle grab(Level level,
                                             BlockPos pos,
                                             BlockState state,
                                             Vec3 from, boolean coveted) {
        // Only grabs passed with coveted set are taken.
        if (!coveted) return null;
        int e = GrabVr.start(from);
        if (e == 2) return EINMAL;      // Fach geoeffnet — nichts zu ziehen
        if (e != 1) return null;        // nichts gegriffen
        // The handle keeps the session from this moment. Calls after it has ended are ignored by
        // GrabVr.
        return handle(GrabVr.bound);
    }

    @Override public GrabDragApi.Handle push(Level level,
                                             Vec3 from, Vec3 at) {
        if (GrabVr.probe(from) != 1) return null;
        return handle(GrabVr.bound);
    }

    @Override public Vec3[] hover(Level level,
                                  Vec3 eye) {
        // Waehrend ein Griff laeuft, keine Vorschau.
        return GrabVr.session() != null ? null : GrabHover.at(eye);
    }

    private static GrabDragApi.Handle handle(Object bound) {
        return new GrabDragApi.Handle() {
            // Only the first vector is used as the hand position; the second one and heftig are
            // ignored.
            @Override public boolean drag(Vec3 a, Vec3 b, boolean heftig) {
                return GrabVr.drag(bound, a);
            }
            @Override public void release(Vec3 at, boolean heftig) {
                GrabVr.release(bound, at);
            }
            @Override public void frame(Vec3 to) {
                GrabVr.frame(bound, to);
            }
        };
    }
}

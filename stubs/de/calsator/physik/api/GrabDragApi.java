package de.calsator.physik.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for b7_physik's grab-and-drag API: mods register what a hand can grab, and b7_physik drives the grips. */
public final class GrabDragApi {
    private static final List<Target> TARGETS = new CopyOnWriteArrayList<>();

    private GrabDragApi() {}

    /** Adds something a hand can grab. */
    public static void register(Target target) {
        TARGETS.add(target);
    }

    /** Something a hand can grab. */
    public interface Target {
        /** A grip on the block the hand reaches, or null when this target does not take it. */
        @Nullable Handle grab(Level level, BlockPos clicked, BlockState state, Vec3 hand, boolean main);
    }

    /** A grip held by a hand. */
    public interface Handle {
        /** The hand moved; false ends the grip. */
        boolean drag(Vec3 hand, Vec3 delta, boolean main);

        /** The hand let go. */
        void release(Vec3 hand, boolean main);

        /** The prompt shown while the grip is held. */
        default Component prompt() {
            return Component.empty();
        }
    }
}

package de.calsator.physik.api;

import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.vivecraft.api.client.VRClientAPI;

/**
 * Stand-in for b7_physik's grab-and-drag API: mods register what a hand can grab, and b7_physik
 * drives the grips with the VR hands (through Vivecraft). When the player closes a hand, the
 * targets are asked in order to {@link Target#grab} the block the hand is in; the first handle
 * taken is dragged to the hand each tick and shown each frame until it lets go or the hand opens,
 * when it is released with the hand's speed. An open hand that moves (less than a block in a
 * tick) pushes what it meets ({@link Target#push}) until it comes to rest, and shows the outline
 * of what it would grab ({@link Target#hover}).
 */
public final class GrabDragApi {
    private static final List<Target> TARGETS = new CopyOnWriteArrayList<>();
    private static final Hand MAIN = new Hand(true), OFF = new Hand(false);
    private static boolean ticking;

    private GrabDragApi() {}

    /** Adds something a hand can grab. */
    public static void register(Target target) {
        TARGETS.add(target);
        if (!ticking) {
            ticking = true;
            NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientTickEvent.Post.class, event -> tick());
        }
    }

    /** Something a hand can grab. */
    public interface Target {
        /**
         * A grip on the block the hand is in, or null when this target does not take it.
         * {@code main} tells the main hand from the off hand.
         */
        @Nullable Handle grab(Level level, BlockPos clicked, BlockState state, Vec3 hand, boolean main);

        /** A grip for an open hand moving at {@code motion} (blocks per second) into something, or null. */
        default @Nullable Handle push(Level level, Vec3 hand, Vec3 motion) {
            return null;
        }

        /** The corners of the outline to show around what the hand would grab, or null. */
        default Vec3 @Nullable [] hover(Level level, Vec3 hand) {
            return null;
        }
    }

    /** A grip held by a hand. */
    public interface Handle {
        /** The hand moved by {@code delta} to {@code hand}; false ends the grip. */
        boolean drag(Vec3 hand, Vec3 delta, boolean main);

        /** The hand let go, moving at {@code motion} (blocks per second). */
        void release(Vec3 motion, boolean main);

        /** A frame is drawn with the hand at {@code hand}. */
        default void frame(Vec3 hand) {}

        /** The prompt shown while the grip is held. */
        default Component prompt() {
            return Component.empty();
        }
    }

    /** One hand: where it was last tick, what it holds and whether it is closed. */
    private static final class Hand {
        final boolean main;
        @Nullable Vec3 last;
        Vec3 motion = Vec3.ZERO;
        @Nullable Handle handle;
        boolean closed, pushing;
        Vec3 @Nullable [] outline;

        Hand(boolean main) {
            this.main = main;
        }
    }

    private static Hand hand(boolean main) {
        return main ? MAIN : OFF;
    }

    private static @Nullable Vec3 position(boolean main) {
        if (!VRClientAPI.installed()) return null;
        VRClientAPI vr = VRClientAPI.instance();
        return vr.isVRActive() ? vr.hand(main) : null;
    }

    /**
     * The player closes ({@code closed}) or opens a hand. Closing asks the targets to grab the
     * block the hand is in; opening releases what the hand holds. False when b7_physik has no
     * VR hand to act with.
     */
    public static boolean grip(boolean main, boolean closed) {
        Hand hand = hand(main);
        Vec3 at = position(main);
        Minecraft mc = Minecraft.getInstance();
        if (at == null || mc.level == null) return false;
        if (closed && !hand.closed) {
            if (hand.handle != null) release(hand);
            hand.closed = true;
            BlockPos pos = BlockPos.containing(at);
            BlockState state = mc.level.getBlockState(pos);
            for (Target target : TARGETS) {
                Handle handle = target.grab(mc.level, pos, state, at, main);
                if (handle != null) {
                    hand.handle = handle;
                    hand.pushing = false;
                    break;
                }
            }
        } else if (!closed && hand.closed) {
            hand.closed = false;
            if (hand.handle != null) release(hand);
        }
        return true;
    }

    private static void release(Hand hand) {
        Handle handle = hand.handle;
        hand.handle = null;
        hand.pushing = false;
        handle.release(hand.motion, hand.main);
    }

    /** What the hand holds (its prompt), or null; for the player to see. */
    public static @Nullable Component held(boolean main) {
        Handle handle = hand(main).handle;
        return handle == null ? null : handle.prompt();
    }

    /** Whether the hand is closed. */
    public static boolean closed(boolean main) {
        return hand(main).closed;
    }

    /** The outline shown around what the open hand would grab, or null. */
    public static Vec3 @Nullable [] outline(boolean main) {
        return hand(main).outline;
    }

    /** Each client tick: the hands' grips follow them; open moving hands push and hover. */
    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        for (Hand hand : new Hand[] {MAIN, OFF}) {
            Vec3 at = position(hand.main);
            if (at == null || mc.level == null) {
                if (hand.handle != null) release(hand);
                hand.last = null;
                hand.outline = null;
                continue;
            }
            Vec3 delta = hand.last == null ? Vec3.ZERO : at.subtract(hand.last);
            hand.last = at;
            hand.motion = delta.scale(20);
            if (hand.handle != null) {
                if (hand.pushing && delta.lengthSqr() < 1.0e-8) {
                    // The pushing hand came to rest: it no longer touches the part.
                    release(hand);
                } else if (!hand.handle.drag(at, delta, hand.main)) {
                    hand.handle = null;
                    hand.pushing = false;
                } else {
                    hand.handle.frame(at);
                }
                hand.outline = null;
                continue;
            }
            // A hand that jumped (moved a block or more in a tick) was put there, it pushes nothing.
            if (!hand.closed && delta.lengthSqr() > 1.0e-8 && delta.lengthSqr() < 1) {
                for (Target target : TARGETS) {
                    Handle handle = target.push(mc.level, at, hand.motion);
                    if (handle != null) {
                        hand.handle = handle;
                        hand.pushing = true;
                        break;
                    }
                }
            }
            hand.outline = null;
            if (hand.handle == null && !hand.closed) {
                for (Target target : TARGETS) {
                    Vec3[] corners = target.hover(mc.level, at);
                    if (corners != null) {
                        hand.outline = corners;
                        break;
                    }
                }
            }
        }
    }
}

package de.ixvenia.dtccore.api;

import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Stand-in for b7_core's interaction intent: a mod that uses a block on purpose (as with a key, by
 * hand, not with the mouse) posts its right-click event inside the scope, and while it runs the
 * listeners can ask whether that event is such a keyboard use of the block alone.
 */
public final class InteractionIntentContext {
    /** The right-click events whose scope is running. */
    private static final Set<PlayerInteractEvent.RightClickBlock> KEYBOARD =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private InteractionIntentContext() {}

    /** Runs the action (which posts the event) with the event counting as a keyboard use of the block with empty hands. */
    public static <T> T callKeyboardBlockOnlyWithEmptyHands(PlayerInteractEvent.RightClickBlock event, Supplier<T> action) {
        KEYBOARD.add(event);
        try {
            return action.get();
        } finally {
            KEYBOARD.remove(event);
        }
    }

    /** Whether the event is posted inside a keyboard scope. */
    public static boolean isKeyboardBlockOnly(PlayerInteractEvent.RightClickBlock event) {
        return KEYBOARD.contains(event);
    }
}

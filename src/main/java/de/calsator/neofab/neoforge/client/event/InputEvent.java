package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.ICancellableEvent;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.InteractionHand;

/** Game-bus events of the client's input: keys, mouse buttons and the interaction keys. */
public abstract class InputEvent extends Event {
    protected InputEvent() {}

    /** Posted after the key mappings have processed a key action. */
    public static class Key extends InputEvent {
        private final KeyEvent keyEvent;
        private final int action;

        /** A key action: GLFW press (1), release (0) or repeat (2). */
        public Key(KeyEvent keyEvent, int action) {
            this.keyEvent = keyEvent;
            this.action = action;
        }

        /** The key, its scancode and modifiers. */
        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

        /** GLFW press (1), release (0) or repeat (2). */
        public int getAction() {
            return action;
        }
    }

    /** A mouse button pressed or released. */
    public abstract static class MouseButton extends InputEvent {
        private final MouseButtonInfo info;
        private final int action;

        protected MouseButton(MouseButtonInfo info, int action) {
            this.info = info;
            this.action = action;
        }

        /** The button (0 left, 1 right, 2 middle). */
        public int getButton() {
            return info.button();
        }

        /** GLFW press (1) or release (0). */
        public int getAction() {
            return action;
        }

        /** Posted before the game handles the button; cancelled, the game does not. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(MouseButtonInfo info, int action) {
                super(info, action);
            }
        }

        /** Posted after the game has handled the button. */
        public static class Post extends MouseButton {
            public Post(MouseButtonInfo info, int action) {
                super(info, action);
            }
        }
    }

    /**
     * Posted before the use, attack or pick key acts. Cancelled, the action is skipped, and the
     * hand swings only if {@link #setSwingHand} left it on.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        /** The interaction of {@code keyMapping} with {@code hand}. */
        public InteractionKeyMappingTriggered(KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        /** Whether the use key triggered it. */
        public boolean isUseItem() {
            return keyMapping == Minecraft.getInstance().options.keyUse;
        }

        public InteractionHand getHand() {
            return hand;
        }

        /** Whether the hand swings when the event is cancelled. */
        public boolean shouldSwingHand() {
            return swingHand;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}

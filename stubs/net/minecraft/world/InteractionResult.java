package net.minecraft.world;

/** Stand-in for Minecraft's interaction results. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** Which side swings the arm after a success (PREDICTED: the client, for a use it predicted). */
    enum SwingSource { NONE, CLIENT, SERVER, PREDICTED }

    /** Whether the interaction was used up (no further handling). */
    default boolean consumesAction() {
        return false;
    }

    /** The interaction happened. */
    record Success(SwingSource swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** The interaction was refused and stops here. */
    record Fail() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** Nothing happened; handling goes on. */
    record Pass() implements InteractionResult {}

    /** The block ignores the held item; try the use without it. */
    record TryEmptyHandInteraction() implements InteractionResult {}
}

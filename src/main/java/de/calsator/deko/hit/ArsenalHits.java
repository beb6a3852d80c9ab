package de.calsator.deko.hit;

/**
 * Registration switch for Block 7 Arsenal's bullet block-hit event.
 *
 * <p>The event classes are touched only in {@link ArsenalHitsLinked}; if they cannot be linked,
 * the failure is logged and bullets only reach cash registers through the block HP system.
 */
final class ArsenalHits {
    private ArsenalHits() {
    }

    /**
     * Link errors are caught here, so the mod still loads without the bullet event classes. A
     * failed registration is logged once and never retried.
     */
    static void register() {
        try {
            ArsenalHitsLinked.register();
        } catch (final LinkageError | RuntimeException exception) {
            DekoHits.LOGGER.info(
                "B7_DEKO: Block 7 Arsenal bullet event not usable ({}); bullets reach cash registers through the block HP system only",
                exception.toString()
            );
        }
    }
}

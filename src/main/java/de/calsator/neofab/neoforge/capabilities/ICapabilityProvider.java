package de.calsator.neofab.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

/**
 * Gives the capability of an object, such as a block entity.
 *
 * @param <O> the object the capability belongs to
 * @param <C> the context of the query, such as the side; may be null
 * @param <T> the capability's type
 */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    /** The capability of the object for the context, or null if it has none. */
    @Nullable T getCapability(O object, C context);
}

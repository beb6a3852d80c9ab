package de.calsator.neofab.neoforge.transfer;

import de.calsator.neofab.neoforge.transfer.transaction.Transaction;

/**
 * Something that holds resources of one kind (fluids, items) and lets others move them in,
 * inside a {@link Transaction}.
 *
 * @param <R> the kind of resource
 */
public interface ResourceHandler<R> {
    /**
     * Moves up to {@code amount} of the resource in, spread over the handler's slots.
     *
     * @return the amount actually moved in; 0 if the handler refuses the resource
     */
    int insert(R resource, int amount, Transaction transaction);
}

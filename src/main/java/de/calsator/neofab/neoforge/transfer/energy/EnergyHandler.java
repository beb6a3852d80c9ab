package de.calsator.neofab.neoforge.transfer.energy;

import de.calsator.neofab.neoforge.transfer.transaction.Transaction;

/** Something that takes in energy (FE) inside a {@link Transaction}. */
public interface EnergyHandler {
    /**
     * Takes in up to {@code amount} of energy.
     *
     * @return the amount actually taken in
     */
    int insert(int amount, Transaction transaction);
}

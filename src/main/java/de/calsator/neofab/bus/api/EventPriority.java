package de.calsator.neofab.bus.api;

/** Order in which listeners run: HIGHEST first, LOWEST last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}

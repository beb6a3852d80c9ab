package de.calsator.neofab.fml.event;

/** Marks events that are posted on the mod buses rather than the game bus. */
public interface IModBusEvent {
}

package de.calsator.neofab.fml.event.lifecycle;

/** Posted on every mod bus late in loading, after the messages between mods have been sent, to read them. */
public class InterModProcessEvent extends ParallelDispatchEvent {
}

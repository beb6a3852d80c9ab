package de.calsator.neofab.fml.event.lifecycle;

/** Posted on every mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}

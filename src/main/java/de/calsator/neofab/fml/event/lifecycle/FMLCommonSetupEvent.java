package de.calsator.neofab.fml.event.lifecycle;

/** Posted on every mod bus after registration, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}

package de.calsator.neofab.fml.event.lifecycle;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;

/** A loading event whose listeners may queue work to run on the main thread once all have returned. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /** Queues work that runs on the main thread, in order, after every listener has returned. */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Runs the queued work; the loader calls this once the event has been posted on every bus. */
    public void runEnqueuedWork() {
        for (int i = 0; i < work.size(); i++) work.get(i).run();
        work.clear();
    }
}

package de.calsator.neofab.fml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Messages between mods during loading. Mods (or the host for them) send messages to a mod; the
 * receiver reads them during {@code InterModProcessEvent}.
 */
public final class InterModComms {
    /**
     * A message to a mod.
     *
     * @param senderModId the mod that sent it
     * @param method what the message is about, chosen by the receiver
     * @param messageSupplier gives the message's content
     */
    public record IMCMessage(String senderModId, String method, Supplier<?> messageSupplier) {}

    private record Addressed(String modId, IMCMessage message) {}

    private static final List<Addressed> QUEUE = new ArrayList<>();

    private InterModComms() {}

    /** Queues a message to the mod {@code modId}. */
    public static synchronized void sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        QUEUE.add(new Addressed(modId, new IMCMessage(senderModId, method, thing)));
    }

    /** Takes the messages queued for the mod, in the order they were sent; each is handed out once. */
    public static synchronized Stream<IMCMessage> getMessages(String modId) {
        List<IMCMessage> taken = new ArrayList<>();
        for (Iterator<Addressed> it = QUEUE.iterator(); it.hasNext(); ) {
            Addressed addressed = it.next();
            if (!addressed.modId().equals(modId)) continue;
            taken.add(addressed.message());
            it.remove();
        }
        return taken.stream();
    }
}

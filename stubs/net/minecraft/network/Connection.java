package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's network connection: one end of an in-process pipe. Sent packets wait
 * at the other end until that side's tick hands them to its listener, in order.
 */
public class Connection {
    private final Deque<Packet<?>> received = new ArrayDeque<>();
    private Connection other;
    private PacketListener listener;

    /** Two joined ends: one for the server, one for the client. */
    public static Connection[] pair() {
        Connection a = new Connection();
        Connection b = new Connection();
        a.other = b;
        b.other = a;
        return new Connection[] {a, b};
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void send(Packet<?> packet) {
        if (other != null) other.received.add(packet);
    }

    /** Hands every waiting packet to this end's listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        while (!received.isEmpty()) {
            Packet packet = received.poll();
            if (listener != null) packet.handle(listener);
        }
    }
}

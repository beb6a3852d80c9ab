package de.calsator.deko.roller;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Die Griff-Interaktion für das Walze-Interface.
 *
 * <ul>
 *   <li><b>Ziehen nach OBEN</b> (Tor ZU) → über der Schwelle feuert genau EIN Abruf.
 *   <li><b>Ziehen nach UNTEN</b> (Tor AUF) → Abruf nach unten.
 *   <li><b>Weiter ziehen</b> nach einem gefeuerten Abruf liefert {@code drag} nichts mehr — kein
 *       Doppel-Abruf.
 * </ul>
 *
 * <p>Der Abruf geht als {@link Push}-Paket über {@link #send} raus; der Server verarbeitet ihn in
 * {@link #handle}.
 */
public final class RollerGrab {

    /**
     * Vertical hand travel from the grab point, in blocks, that fires the push while dragging.
     * Example: start y 64.00 and hand y 64.31 give 0.31, which is more than 0.30 and fires "up".
     */
    public static final double MOVE = 0.30;
    /**
     * release compares the y of the vector it gets directly with this value: above +1.2 fires up,
     * below -1.2 fires down.
     */
    public static final double FLICK = 1.2;
    /** Ab diesem Abstand der Hand zum Kurbel-Käfig verliert {@code drag} die Spur. */
    public static final double LOSE = 1.0;

    private RollerGrab() {
    }

    /** Der Abruf-Druck der Masterkurbel: Position des Tor-Masters und Richtung. */
    public record Push(BlockPos pos, boolean up) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Push> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("b7_furniture", "roller_grab_push"));
        public static final StreamCodec<ByteBuf, Push> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Push::pos,
                ByteBufCodecs.BOOL, Push::up,
                Push::new);

        @Override
        public CustomPacketPayload.Type<Push> type() {
            return TYPE;
        }
    }

    /** Server: ein angekommener {@link Push} wird gezählt und an {@link RollerVrApi} weitergereicht. */
    public static void handle(ServerPlayer player, Push push) {
        // Counted before forwarding, so every arriving packet counts whatever RollerVrApi.push
        // then does with it.
        pushes++;
        RollerVrApi.push(player, push.pos(), push.up());
    }

    /** Versand der Abrufe; ohne gesetzten Empfänger wird ein Abruf verworfen. */
    public static volatile @Nullable Consumer<Push> send;

    /** Die Griff-Erkennung — {@code null} ohne Hand, ohne Walze oder außerhalb der Kurbel. */
    public static @Nullable Grip grab(Level level, BlockPos clicked, BlockState state, Vec3 hand, boolean main) {
        // Only the main hand and only roller-kind bunker doors can start a grip.
        if (!main || !(state.getBlock() instanceof BunkerDoorBlock door) || !door.kind().isRoller()) {
            return null;
        }
        var gate = RollerVrApi.gate(level, clicked);
        var pose = RollerVrApi.handle(level, clicked, 1f);
        // The handle box at partial tick 1 gets 0.2 of slack on x and z and 0.3 on y on each side,
        // so the box grows by 0.4 across and 0.6 in height.
        if (gate == null || pose == null || !pose.inflate(0.2, 0.3, 0.2).contains(hand)) {
            return null;
        }
        grabs++;
        // The gate's open state is captured once here. The pull direction and the prompt stay
        // fixed for the whole grip, even if the gate changes during it.
        return new Grip(gate.getBlockPos(), hand, gate.isOpen(), pose);
    }

    /**
     * Ein Griff am Walze-Interface — lebt einen Anfass-Vorgang lang. {@link #drag} entscheidet den
     * Abruf, {@link #release} fängt einen Wurf beim Loslassen ab.
     */
    public static final class Grip {

        final BlockPos master;
        final Vec3 start;
        final boolean open;
        /** Der Käfig der Masterkurbel — der seitliche Abstand der Hand zählt zu IHM. */
        final AABB bar;

        /** Der eine Abruf dieses Griffs ist raus. */
        boolean sent;

        Grip(BlockPos master, Vec3 start, boolean open, AABB bar) {
            this.master = master;
            this.start = start;
            this.open = open;
            this.bar = bar;
        }

        /**
         * Zieht die Hand um mehr als {@link #MOVE} nach oben (Tor zu) bzw. nach unten (Tor auf),
         * feuert der Abruf. Sonst bleibt der Griff bestehen, solange die Hand seitlich höchstens
         * {@link #LOSE} vom Käfig der Kurbel entfernt ist.
         */
        public boolean drag(Vec3 hand, Vec3 delta) {
            // A grip fires at most once; only a new grab can send again.
            if (sent) {
                return false; // der Abruf ist raus — weiterziehen ruft NICHTS nach
            }
            var dy = hand.y - start.y;
            // A closed gate needs an upward pull and an open gate a downward one. A pull the wrong
            // way never fires and only tests the side distance.
            if (!open && dy > MOVE) {
                return fire(true);
            }
            if (open && dy < -MOVE) {
                return fire(false);
            }
            // seitlicher Abstand der Hand zum Käfig der Kurbel
            var side = Math.max(Math.max(bar.minX - hand.x, hand.x - bar.maxX),
                    Math.max(bar.minZ - hand.z, hand.z - bar.maxZ));
            // The largest outward distance on x or z; it is negative inside the box, and y is
            // ignored. Example: box x 10..11 and hand x 12.5 give 1.5, which is over LOSE, so the
            // grip ends.
            return side <= LOSE;
        }

        /** Beim Loslassen: ein Wurf über {@link #FLICK} in die passende Richtung feuert den Abruf noch. */
        public void release(Vec3 hand) {
            if (sent) {
                return;
            }
            if (!open && hand.y > FLICK) {
                fire(true);
            } else if (open && hand.y < -FLICK) {
                fire(false);
            }
        }

        private boolean fire(boolean up) {
            // Marked as sent before the receiver check, so with no receiver the push is dropped
            // and the grip still never fires again.
            sent = true;
            // The volatile field is read once, so the null check and the call use the same
            // consumer.
            Consumer<Push> send = RollerGrab.send;
            if (send != null) {
                send.accept(new Push(master, up));
            }
            return false; // nach dem Abruf hält der Griff nicht mehr
        }

        public Component prompt() {
            return Component.translatable(open ? "gui.b7_furniture.roller.grab_down"
                    : "gui.b7_furniture.roller.grab_up");
        }

        /** Ob der Abruf dieses Griffs schon raus ist. */
        public boolean sent() {
            return sent;
        }
    }

    /** Wie oft das Walze-Interface angefasst wurde. */
    public static volatile int grabs;
    /** Wie oft ein Abruf beim Server angekommen ist. */
    public static volatile int pushes;
}

/*
 * Builds two config specs in a static initializer: a synced server spec for the cable power grid
 * and tap water, and a client spec for drawer and door motion, VR grabbing, click timing and cable
 * drawing. Each nested class defines its entries on a builder inside its constructor, and the spec
 * is built from that builder only after the constructor returns. bind then hands the server values
 * to the power grid and the water supply as method references, so they are read when used rather
 * than at binding time.
 */
package de.ixvenia.dtcfurniture;

import de.calsator.neofab.neoforge.common.ModConfigSpec;
import de.ixvenia.dtcfurniture.api.power.PowerConfig;
import de.ixvenia.dtcfurniture.api.water.WaterSupply;

/**
 * Server and client configuration. The server part covers the electricity
 * network and tap water and is synced to clients.
 */
public final class Config {
    public static final Server SERVER;
    public static final ModConfigSpec SERVER_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // The Server constructor runs before build(), so every entry it defines is part of the
        // spec that build() returns; the client builder follows the same order.
        ModConfigSpec.Builder serverBuilder = new ModConfigSpec.Builder();
        SERVER = new Server(serverBuilder);
        SERVER_SPEC = serverBuilder.build();
        ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        CLIENT = new Client(clientBuilder);
        CLIENT_SPEC = clientBuilder.build();
    }

    private Config() {
    }

    /**
     * Entries are grouped by push and pop into an "electricity" and a "water" section, and the
     * quoted keys, not the field names, are what the config file holds, so maxLinksPerNode is
     * stored as maximumLinksPerNode and renaming a key changes the stored entry.
     */
    public static final class Server {
        public final ModConfigSpec.IntValue powerableAreaRadius;
        public final ModConfigSpec.IntValue maxLinksPerNode;
        public final ModConfigSpec.IntValue maxLinksPerGenerator;
        public final ModConfigSpec.IntValue maxNodesInNetwork;
        public final ModConfigSpec.IntValue maxLinkLength;
        public final ModConfigSpec.IntValue fuelToPowerRatio;
        public final ModConfigSpec.IntValue transformerFePerTick;
        public final ModConfigSpec.BooleanValue freeTapWater;

        Server(ModConfigSpec.Builder b) {
            b.push("electricity");
            // Each defineInRange takes key, default, minimum and maximum in that order, so here
            // the default is 80 within 8 to 256.
            powerableAreaRadius = b
                    .comment("Radius (blocks) around a source inside which devices can be powered")
                    .defineInRange("powerableAreaRadius", 80,
                            8, 256);
            maxLinksPerNode = b
                    .comment("Maximum cables per device")
                    .defineInRange("maximumLinksPerNode", 6,
                            1, 64);
            maxLinksPerGenerator = b
                    .comment("Maximum cables per generator / transformer")
                    .defineInRange("maximumLinksPerGenerator", 12,
                            1, 64);
            maxNodesInNetwork = b
                    .comment("A source powering more devices than this overloads and shuts down")
                    .defineInRange("maximumNodesInNetwork", 64,
                            1, 512);
            maxLinkLength = b
                    .comment("Maximum cable length in blocks")
                    .defineInRange("maximumLinkLength", 24,
                            2, 128);
            fuelToPowerRatio = b
                    .comment("Grid ticks per 4 ticks of furnace burn time")
                    .defineInRange("fuelToPowerRatio", 16,
                            1, 128);
            transformerFePerTick = b
                    .comment("Forge Energy the energy transformer consumes per tick while running")
                    .defineInRange("transformerFePerTick", 40,
                            1, 100_000);
            // Closes the electricity section; without it the water section would be nested inside
            // it.
            b.pop();

            b.push("water");
            freeTapWater = b
                    .comment("Taps deliver clean water everywhere when no waterworks mod answers"
                            + " (off = taps are dead without mains)")
                    .define("freeTapWater", false);
            b.pop();
        }
    }

    /**
     * Client entries are defined without push, so they sit at the top level of the client spec;
     * friction is the only floating-point value, the rest are booleans or bounded integers.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue glide;
        public final ModConfigSpec.DoubleValue friction;
        public final ModConfigSpec.BooleanValue vrGrab;
        public final ModConfigSpec.IntValue clickMillis;
        public final ModConfigSpec.IntValue cableRenderDistance;

        Client(ModConfigSpec.Builder b) {
            glide = b
                    .comment("A pushed drawer/door glides on a little before it stops"
                            + " (off = stops exactly where released)")
                    .define("glide", true);
            friction = b
                    .comment("How quickly gliding parts stop (higher = sooner)")
                    .defineInRange("friction", 9.0, 1.0, 50.0);
            vrGrab = b
                    .comment("Grab handles with VR controllers (Vivecraft)")
                    .define("vrGrab", true);
            clickMillis = b
                    .comment("A press shorter than this opens the inventory instead of dragging")
                    .defineInRange("clickMillis", 220, 50, 1000);
            cableRenderDistance = b
                    .comment("Cables are drawn up to this distance (blocks)")
                    .defineInRange("cableRenderDistance", 64, 8, 256);
        }
    }

    /** Hands the server config values to the power grid and the water supply. */
    static void bind() {
        // Each argument is a method reference bound to a config value, so nothing is read here;
        // getAsInt is called anew every time the receiver invokes one of them.
        PowerConfig.bind(
                SERVER.powerableAreaRadius::getAsInt,
                SERVER.maxLinksPerNode::getAsInt,
                SERVER.maxLinksPerGenerator::getAsInt,
                SERVER.maxNodesInNetwork::getAsInt,
                SERVER.maxLinkLength::getAsInt,
                SERVER.fuelToPowerRatio::getAsInt);
        // The tap water switch is passed the same way, read through getAsBoolean on each call.
        WaterSupply.bindFreeTapWater(SERVER.freeTapWater::getAsBoolean);
    }
}

package de.ixvenia.dtcfurniture.api.power;

import java.util.function.IntSupplier;

/**
 * Runtime-tunable limits for powered furniture.
 */
public final class PowerConfig {
    /**
     * These defaults apply until bind replaces them; a radius of 80 gives a zone 161 blocks wide.
     */
    private static IntSupplier radius = () -> 80;
    /** Linking limit for an ordinary powered node. */
    private static IntSupplier linksPerNode = () -> 6;
    /** Linking limit for a generator. */
    private static IntSupplier linksPerGenerator = () -> 12;
    private static IntSupplier nodesInNetwork = () -> 64;
    private static IntSupplier linkLength = () -> 24;
    /**
     * With the division by 4 in GeneratorFuels, the default of 16 yields 4 power ticks per burn
     * tick.
     */
    private static IntSupplier fuelRatio = () -> 16;

    private PowerConfig() {
    }

    /** Maximum distance (blocks) between two linked nodes. */
    public static int maxLinkLength() {
        return linkLength.getAsInt();
    }

    /**
     * How much power one unit of vanilla fuel burn time yields.
     */
    public static int fuelToPowerRatio() {
        return fuelRatio.getAsInt();
    }

    /** Number-of-modules cap for one generator. */
    public static int maxNodesInNetwork() {
        return nodesInNetwork.getAsInt();
    }

    /** Power zone radius in blocks; the zone spans {@code 2 * radius + 1} blocks. */
    public static int powerableAreaRadius() {
        return radius.getAsInt();
    }

    /** How many links one ordinary powered node may have. */
    public static int maxLinksPerNode() {
        return linksPerNode.getAsInt();
    }

    /** How many links one generator may have. */
    public static int maxLinksPerGenerator() {
        return linksPerGenerator.getAsInt();
    }

    /** Bind the suppliers. */
    public static void bind(IntSupplier radius, IntSupplier linksPerNode, IntSupplier linksPerGenerator,
            IntSupplier nodesInNetwork, IntSupplier linkLength, IntSupplier fuelRatio) {
        // The suppliers are stored rather than their values, so each getter reads the current
        // value on every call.
        PowerConfig.radius = radius;
        PowerConfig.linksPerNode = linksPerNode;
        PowerConfig.linksPerGenerator = linksPerGenerator;
        PowerConfig.nodesInNetwork = nodesInNetwork;
        PowerConfig.linkLength = linkLength;
        PowerConfig.fuelRatio = fuelRatio;
    }
}

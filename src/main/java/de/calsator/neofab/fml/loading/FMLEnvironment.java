package de.calsator.neofab.fml.loading;

import de.calsator.neofab.api.distmarker.Dist;

/** The side the game was started as; the loader sets it before any mod class loads. */
public final class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist side) {
        dist = side;
    }
}

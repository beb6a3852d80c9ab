package de.calsator.neofab.api.distmarker;

/** The side a game runs as: a client (with its integrated server) or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}

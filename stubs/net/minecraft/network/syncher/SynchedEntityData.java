package net.minecraft.network.syncher;

/** Stand-in for Minecraft's entity data kept in step with the clients; the project defines none. */
public final class SynchedEntityData {
    private SynchedEntityData() {}

    /** Collects an entity's synchronized values when it is created. */
    public static final class Builder {
    }
}

package de.ixvenia.dtccore.client;

/** Stand-in for b7_core's ground package controls on the client: the player carries no ground package here. */
public final class GroundPackageControls {
    private GroundPackageControls() {}

    /** Whether a ground package in hand takes the interaction keys; never here. */
    public static boolean blocksOtherInteraction() {
        return false;
    }

    /** Whether the crosshair rests on a ground package, whose own prompt then shows; never here. */
    public static boolean isAimed() {
        return false;
    }
}

package de.ixvenia.dtccore.config;

/** Stand-in for b7_core's client config of the hold prompt: centred on the crosshair, 48 wide, 4 thick. */
public final class ClientConfig {
    private ClientConfig() {}

    /** Horizontal shift of the prompt from the crosshair, in GUI pixels. */
    public static int offsetX() {
        return 0;
    }

    /** Vertical shift of the prompt from the crosshair, in GUI pixels. */
    public static int offsetY() {
        return 0;
    }

    /** The prompt's diameter, in GUI pixels. */
    public static int size() {
        return 48;
    }

    /** The ring's thickness, in GUI pixels. */
    public static int thickness() {
        return 4;
    }
}

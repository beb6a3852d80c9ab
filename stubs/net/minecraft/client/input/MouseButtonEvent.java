package net.minecraft.client.input;

/** Stand-in for Minecraft's mouse click on a screen, at screen coordinates. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}

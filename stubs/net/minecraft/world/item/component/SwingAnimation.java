package net.minecraft.world.item.component;

/** Stand-in for Minecraft's arm swing animation of an item; only the default one. */
public final class SwingAnimation {
    /** The plain swing. */
    public static final SwingAnimation DEFAULT = new SwingAnimation();

    private SwingAnimation() {}
}

package net.minecraft.network.chat;

/** Stand-in for Minecraft's common GUI texts. */
public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {}
}

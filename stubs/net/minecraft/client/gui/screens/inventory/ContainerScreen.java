package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screen of a menu the server opened (a chest's); it shows only its title. */
public class ContainerScreen extends Screen {
    private final int containerId;

    public ContainerScreen(int containerId, Component title) {
        super(title);
        this.containerId = containerId;
    }

    /** The id of the server's menu this screen shows. */
    public int containerId() {
        return containerId;
    }

    /** Escape closes the menu: the player tells the server. */
    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
    }
}

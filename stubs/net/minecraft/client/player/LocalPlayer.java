package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's player of this client. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The hand last swung and not yet seen by the host, or null. */
    public @Nullable InteractionHand swung;

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    /** Whether an item is being used (a bow drawn, food eaten); the stand-in's player never uses items over time. */
    public boolean isUsingItem() {
        return false;
    }

    /** Closes the screen of the server's menu and tells the server, which closes the menu. */
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() instanceof ContainerScreen screen) {
            minecraft.getConnection().send(new ServerboundContainerClosePacket(screen.containerId()));
            minecraft.gui.setScreen(null);
        }
        super.closeContainer();
    }

    /** Swings the arm of the hand; the host shows it. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean sendToServer) {
        swung = hand;
    }
}

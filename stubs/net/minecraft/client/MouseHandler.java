package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import net.minecraft.client.input.MouseButtonInfo;

/**
 * Stand-in for Minecraft's mouse handler: the window's button presses and releases (buttons
 * numbered 0 left, 1 right, 2 middle) reach the key mappings, and mouse movement turns the view.
 */
public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A button pressed (action 1) or released (0). The pre event goes first and may swallow it;
     * otherwise the mappings bound to the button follow it (a press counts one click while no
     * screen is open), then the post event.
     */
    public void onButton(MouseButtonInfo button, int action) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) return;
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
        if (action == 0) {
            KeyMapping.set(key, false);
        } else if (minecraft.gui.screen() == null) {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
    }

    /** Turns the player's view by the angles in degrees (pitch kept within straight up and down). */
    public void turnPlayer(double yaw, double pitch) {
        if (minecraft.player == null) return;
        minecraft.player.setYRot(minecraft.player.getYRot() + (float) yaw);
        minecraft.player.setXRot(Math.clamp(minecraft.player.getXRot() + (float) pitch, -90.0F, 90.0F));
    }
}

package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.ScreenEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/**
 * Stand-in for Minecraft's keyboard handler: the window's key presses and releases (GLFW key
 * codes) go to the open screen, or else to the key mappings, and then to the key event.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key pressed (action 1) or released (0). An open screen gets it first, a release first posted
     * as {@link ScreenEvent.KeyReleased.Pre} (cancelled, the screen does not see it); what the screen
     * took (or a cancelled release) goes no further. Without a screen the mappings bound to the key
     * follow it, a press counting one click. Then {@link InputEvent.Key} is posted.
     */
    public void keyPress(KeyEvent event, int action) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            boolean taken = action == 1 ? screen.keyPressed(event)
                    : action == 0 && (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, event)).isCanceled() || screen.keyReleased(event));
            if (taken) return;
        } else {
            InputConstants.Key key = InputConstants.getKey(event);
            KeyMapping.set(key, action != 0);
            if (action == 1) KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(event, action));
    }
}

package de.calsator.deko.bunker.client;

import de.ixvenia.dtccore.client.GroundPackageControls;
import de.ixvenia.dtccore.client.HoldInteractionPrompt;
import de.ixvenia.dtccore.config.ClientConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Core mod bridge — its classes are referenced only here, so the mod loads without the core.
 * Reachable only behind {@link CoreHold}'s presence guard.
 */
final class CoreHoldImpl {
    /**
     * Only static bridge methods, never instantiated.
     */
    private CoreHoldImpl() {}

    static boolean blocksOtherInteraction() {
        // Each of these references classes from the core mod. Calling one without the core loaded
        // fails at class resolution.
        return GroundPackageControls.blocksOtherInteraction();
    }

    static boolean isAimed() {
        return GroundPackageControls.isAimed();
    }

    static int offsetX() {
        return ClientConfig.offsetX();
    }

    static int offsetY() {
        return ClientConfig.offsetY();
    }

    static int size() {
        return ClientConfig.size();
    }

    static int thickness() {
        return ClientConfig.thickness();
    }

    static void draw(GuiGraphicsExtractor g, int cx, int cy, double fraction, Component label,
                     int size, int thickness) {
        // size and thickness are passed in by the caller, not read from ClientConfig here.
        HoldInteractionPrompt.draw(g, cx, cy, fraction, label, size, thickness);
    }
}

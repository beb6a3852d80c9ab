package de.calsator.deko.bunker.client;

import de.calsator.neofab.fml.ModList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Access to the core mod's hold progress prompt — picked by mod presence (the core is an
 * optional dependency), so the door works without it. Without the core the hold shows a
 * percentage text below the crosshair instead.
 */
final class CoreHold {
    /**
     * Checked once, when the class loads. The loaded-mod set does not change while the game runs.
     */
    private static final boolean CORE = ModList.get().isLoaded("b7_core");

    private CoreHold() {}

    static boolean blocksOtherInteraction() {
        // The && stops before CoreHoldImpl, so the class holding the core's types is never loaded
        // when the core is absent.
        return CORE && CoreHoldImpl.blocksOtherInteraction();
    }

    static boolean isAimed() {
        return CORE && CoreHoldImpl.isAimed();
    }

    static int offsetX() {
        return CORE ? CoreHoldImpl.offsetX() : 0;
    }

    static int offsetY() {
        return CORE ? CoreHoldImpl.offsetY() : 0;
    }

    static int size() {
        // Without the core, the size only sets where the text goes: cy + 24 + 2.
        return CORE ? CoreHoldImpl.size() : 48;
    }

    static int thickness() {
        return CORE ? CoreHoldImpl.thickness() : 4;
    }

    static void draw(GuiGraphicsExtractor g, int cx, int cy, double fraction, Component label,
                     int size, int thickness) {
        if (CORE) {
            CoreHoldImpl.draw(g, cx, cy, fraction, label, size, thickness);
            return;
        }
        // Fallback without the core: the hold shows as a percentage just below the crosshair.
        int pct = (int) Math.round(Math.max(0, Math.min(1, fraction)) * 100);
        g.centeredText(Minecraft.getInstance().font,
                Component.literal("[").append(label).append("] " + pct + "%"),
                cx, cy + size / 2 + 2, 0xFFE0E0E0);
    }
}

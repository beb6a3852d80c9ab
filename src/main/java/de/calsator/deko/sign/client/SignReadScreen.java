/*
 * Read-only overlay for a sign. It captures the block entity, kind and tone when it opens and
 * hands drawing to B7Lesen, which reads those package-private fields and lines(). Any mouse click,
 * the inventory key or INTERACTION_KEY closes it, and the game keeps running while it is open.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.SignBase;
import de.calsator.deko.sign.SignBlockEntity;
import de.calsator.deko.sign.SignKind;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.locale.Language;
import net.minecraft.world.level.block.state.properties.Property;

/** Lese-Overlay für beschriftete Schilder. */
public final class SignReadScreen extends Screen {
    /** Taste, die das Overlay schliesst. */
    private static final int INTERACTION_KEY = 8;
    private final SignBlockEntity sign;
    final SignKind kind;
    final int tone;

    public SignReadScreen(SignBlockEntity sign) {
        super(sign.getBlockState().getBlock().getName());
        this.sign = sign;
        this.kind = sign.kind();
        // Tone falls back to 0 for block states without the TONE property.
        this.tone = sign.getBlockState().hasProperty((Property) SignBase.TONE)
                ? ((Integer) sign.getBlockState().getValue((Property) SignBase.TONE)).intValue() : 0;
    }

    String[] lines() {
        // Stored text wins, then the translation of the sign's key, then an empty string. Soft
        // hyphens are removed, and split with -1 keeps trailing empty lines, which B7Lesen then
        // trims.
        String text = !sign.text().isEmpty() ? sign.text()
                : sign.hasKey() ? Language.getInstance().getOrDefault(sign.key()) : "";
        return text.replace("\u00ad", "").split("\n", -1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        B7Lesen.zeichne(this, guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Schliesstaste oder Inventartaste beendet das Overlay.
        if (event.key() == INTERACTION_KEY || (this.minecraft != null
                && this.minecraft.options.keyInventory.matches(event))) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        this.onClose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

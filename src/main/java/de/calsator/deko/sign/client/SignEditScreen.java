/*
 * Edit screen with one text field per line of the sign kind, seeded from newline-separated text.
 * On close it joins the fields with newlines and sends them with the position to the server, so
 * every way of closing, the Done button included, submits the text. The fields are rebuilt on each
 * init and keep the values typed so far.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.SignKind;
import de.calsator.deko.sign.SignTextPayload;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Editor für die Zeilen eines Schilds; sendet den Text beim Schliessen an den Server. */
public final class SignEditScreen extends Screen {
    private final BlockPos pos;
    private final SignKind kind;
    private final String[] initial;
    private EditBox[] boxes;

    public SignEditScreen(BlockPos pos, SignKind kind, String text) {
        super(Component.translatable("gui.b7_decor.sign.title"));
        this.pos = pos;
        this.kind = kind;
        // The array length follows the kind's line count. Splitting with limit -1 keeps trailing
        // empty parts, extra parts are dropped and missing ones become empty. Example: "a\n\nb"
        // for a 4-line kind gives a, "", b, "".
        initial = new String[kind.maxLines()];
        String[] parts = text.split("\n", -1);
        for (int i = 0; i < initial.length; i++) {
            initial[i] = i < parts.length ? parts[i] : "";
        }
    }

    @Override
    protected void init() {
        int breite = 240;
        int left = this.width / 2 - breite / 2;
        // Centers the block of 24-high rows vertically, shifted 10 up.
        int top = this.height / 2 - kind.maxLines() * 24 / 2 - 10;
        // init runs again on resize. Copying the current field values first keeps typed text from
        // being reset to the opening text.
        if (this.boxes != null) {
            for (int i = 0; i < this.boxes.length; i++) {
                initial[i] = this.boxes[i].getValue();
            }
        }
        this.boxes = new EditBox[kind.maxLines()];
        for (int i = 0; i < boxes.length; i++) {
            EditBox box = new EditBox(this.font, left, top + i * 24, breite, 20,
                    Component.translatable("gui.b7_decor.sign.line", i + 1));
            box.setMaxLength(kind.maxLineLength());
            box.setValue(initial[i]);
            box.setHint(Component.translatable("gui.b7_decor.sign.line", i + 1));
            this.boxes[i] = box;
            this.addRenderableWidget(box);
        }
        // Focuses the first field, so kind.maxLines() must be at least 1.
        this.setInitialFocus(this.boxes[0]);
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 - 60, top + boxes.length * 24 + 8, 120, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        // Same center offset as init but 20 higher, which puts the title above the first field.
        int top = this.height / 2 - kind.maxLines() * 24 / 2 - 30;
        guiGraphics.centeredText(this.font, this.title, this.width / 2, top, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Joining with '\n' mirrors the constructor's split, so the server gets the line format
        // the editor was opened with.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < boxes.length; i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(boxes[i].getValue());
        }
        ClientPacketDistributor.sendToServer(new SignTextPayload(pos, text.toString()));
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

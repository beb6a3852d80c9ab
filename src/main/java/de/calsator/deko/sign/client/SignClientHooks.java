/*
 * Turns the two sign packets into screens on the client. Each hook opens its screen only when the
 * client has a level and the packet's position holds a SignBlockEntity; otherwise the packet is
 * ignored.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.OpenSignEditorPayload;
import de.calsator.deko.sign.OpenSignReaderPayload;
import de.calsator.deko.sign.SignBlockEntity;

import net.minecraft.client.Minecraft;

/** Client-seitige Bildschirm-Auslöser der Schild-Netzpakete. */
public final class SignClientHooks {
    private SignClientHooks() {}

    public static void openEditor(OpenSignEditorPayload packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null
                && minecraft.level.getBlockEntity(packet.pos()) instanceof SignBlockEntity sign) {
            // The editor takes its starting text from the packet, not from the block entity.
            minecraft.gui.setScreen(new SignEditScreen(packet.pos(), sign.kind(), packet.text()));
        }
    }

    public static void openReader(OpenSignReaderPayload packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.level.getBlockEntity(packet.pos()) instanceof SignBlockEntity sign) {
            minecraft.gui.setScreen(new SignReadScreen(sign));
        }
    }
}

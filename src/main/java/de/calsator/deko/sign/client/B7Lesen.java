/*
 * Draws the read overlay for a SignReadScreen. It trims trailing blank lines, picks an integer
 * text scale that fits the screen, centers a framed panel and draws each line scaled about the
 * screen's horizontal center. The panel is dark when the sign's ink is bright and light otherwise,
 * and ink that is too bright is darkened before it is drawn on the light panel. The method reads
 * the screen's width, height, kind and tone directly, so it belongs inside that screen's render
 * pass.
 */
package de.calsator.deko.sign.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Zeichnet das Lese-Overlay eines Schilds. */
public final class B7Lesen {
    /** Fester Rahmen sowie helle (Papier) und dunkle (Tafel) Fläche, jeweils mit Kante. */
    private static final int RAND = 0xFF10_161D;
    private static final int PAPIER = 0xFFF1_ECDD;
    private static final int PAPIER_KANTE = 0xFFC9_C1AA;
    private static final int TAFEL = 0xFF1E_2A36;
    private static final int TAFEL_KANTE = 0xFF34_485C;

    private B7Lesen() {}

    /**
     * The mouse position and delta are not used. All layout comes from the screen size and the
     * line widths.
     */
    public static void zeichne(SignReadScreen s, GuiGraphicsExtractor extractor, int maussX, int maussY, float delta) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        String[] zeilen = s.lines();
        int laenge = zeilen.length;
        // Trailing blank lines are dropped so they take no height, while blank lines in the middle
        // stay as empty rows.
        while (laenge > 0 && zeilen[laenge - 1].isBlank()) {
            laenge--;
        }
        // Starts at 1 so an empty or all-blank text still gets a positive width.
        int max = 1;
        for (int i = 0; i < laenge; i++) {
            max = Math.max(max, font.width(zeilen[i]));
        }
        int skala = 1;
        // Tries scale 3, then 2, and keeps the first that fits both width (text plus 48 within the
        // screen width minus 16) and height (11 per row plus 36 within the screen height minus
        // 44). Otherwise it stays at 1 even if that does not fit. Example: with max 100 on a
        // 400-wide screen, scale 3 gives 348 <= 384, so 3 is kept if the height also fits.
        for (int k = 3; k >= 2; k--) {
            if (max * k + 48 <= s.width - 16 && laenge * 11 * k + 36 <= s.height - 44) {
                skala = k;
                break;
            }
        }
        int zeilenH = 11 * skala;
        int breite = max * skala + 48;
        // At least one row is counted, so an empty text still gets a panel, and 2 * skala is taken
        // off below the last row. Example: 3 lines at scale 2 give 3 * 22 + 36 - 4 = 98.
        int hoehe = Math.max(1, laenge) * zeilenH + 36 - 2 * skala;
        int left = (s.width - breite) / 2;
        int top = (s.height - hoehe) / 2;
        // Helle Tinte bekommt die dunkle Tafel, sonst wird auf Papier gezeichnet.
        int tinte = s.kind.ink(s.tone) & 0xFFFFFF;
        int hell = luma(tinte) > 140 ? 1 : 0;
        // Auf Papier zu helle Tinten auf eine Helligkeit von höchstens 90 abdunkeln.
        if (hell == 0) {
            int r = (tinte >> 16) & 0xFF;
            int g = (tinte >> 8) & 0xFF;
            int b = tinte & 0xFF;
            int l = (r * 3 + g * 6 + b) / 10;
            if (l > 90) {
                // Scales every channel by 90 / l, which keeps the hue and brings the luma to about
                // 90, and l > 90 rules out a division by zero. Example: 0x8080FF has luma 140,
                // which is not above 140, so it stays on paper and becomes r 82, g 82, b 163.
                tinte = (r * 90 / l) << 16 | (g * 90 / l) << 8 | (b * 90 / l);
            }
        }
        // Rahmen, Kante und Fläche.
        extractor.fill(left - 3, top - 3, left + breite + 3, top + hoehe + 3, RAND);
        extractor.fill(left - 1, top - 1, left + breite + 1, top + hoehe + 1, hell != 0 ? TAFEL_KANTE : PAPIER_KANTE);
        extractor.fill(left, top, left + breite, top + hoehe, hell != 0 ? TAFEL : PAPIER);
        int cx = s.width / 2;
        // Each row gets its own pushed matrix, translated to the screen center and the row's top
        // and then scaled. This makes the negative half-width offset act in unscaled font units,
        // so the line is centered.
        for (int i = 0; i < laenge; i++) {
            extractor.pose().pushMatrix();
            extractor.pose().translate(cx, top + 18 + i * zeilenH);
            extractor.pose().scale(skala, skala);
            // The ink was masked to RGB, so alpha is forced to opaque here.
            extractor.text(font, zeilen[i], -(font.width(zeilen[i]) / 2), 0, tinte | 0xFF000000, false);
            extractor.pose().popMatrix();
        }
        // The title sits 16 above the panel and the close hint 9 below it, and both are drawn
        // unscaled.
        extractor.centeredText(font, s.getTitle(), cx, top - 16, 0xFFFFFFFF);
        extractor.centeredText(font, Component.translatable("gui.b7_decor.sign.close"),
                cx, top + hoehe + 9, 0xFFB0B0B0);
    }

    /**
     * Integer brightness from 0 to 255 with weights 3:6:1 over 10, the same formula as the inline
     * check above.
     */
    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xFF) * 3 + ((rgb >> 8) & 0xFF) * 6 + (rgb & 0xFF)) / 10;
    }
}

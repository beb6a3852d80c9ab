/*
 * Computes how sign text is broken and sized on a sign face. of() trims trailing blank lines and
 * lays the text out with eval(). It then repeatedly splits the widest line that holds a space or
 * soft hyphen, at the point that balances the two halves, and keeps a candidate only when it
 * raises the smallest scale enough. eval() measures each line, caps scales by the usable width and
 * bisects for a base scale that fits the usable height, treating leading lines as headings scaled
 * by headScale. The public arrays are parallel, one entry per laid-out line.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.SignKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Berechnet Aufteilung, Skalierung und Breiten der Schildzeilen. */
public final class SignLayout {
    /**
     * Multiplies the kind's textW and textH to get the text area in the same units as font widths
     * and LINE_H.
     */
    public static final float UNITS_PER_PX = 6f;
    public static final float LINE_H = 9f;
    /**
     * Applied to every row except the last, which adds spacing between rows.
     */
    public static final float LINE_GAP = 1.08f;
    public static final float HAND_ROT_DEG = 1.5f;
    public static final float HAND_JX = 1f;
    public static final float HAND_JY = 0.5f;
    private static final float HAND_PAD_X = 1f;
    private static final float HAND_PAD_Y = 0.6f;
    /**
     * Both final scales are multiplied by this when kind.hand() is positive.
     */
    private static final float HAND_SHRINK = 0.93f;
    private static final int MAX_LINES = 6;
    private static final int MAX_SPLITS = 4;
    /** Weiches Trennzeichen; wird nur zum Bindestrich, wenn genau hier umgebrochen wird. */
    private static final char SHY = '\u00ad';

    /**
     * Display lines with soft hyphens removed, parallel to scales, seqs and widths.
     */
    public final String[] lines;
    /**
     * Number of leading lines drawn as headings, with headScale, and bold and upper case where the
     * kind asks for them.
     */
    public final int headCount;
    public final float[] scales;
    public final FormattedCharSequence[] seqs;
    /**
     * Unscaled widths of seqs, measured after heading casing and bold.
     */
    public final float[] widths;
    public final float minScale;
    public final float totalHeight;
    /**
     * Lines as passed to eval, soft hyphens and added '-' included, kept so of() can split them
     * further.
     */
    private final String[] raw;

    private SignLayout(String[] raw, String[] lines, int headCount,
            float[] scales, FormattedCharSequence[] seqs, float[] widths) {
        this.raw = raw;
        this.lines = lines;
        this.headCount = headCount;
        this.scales = scales;
        this.seqs = seqs;
        this.widths = widths;
        // minScale is 0 when there are no lines. totalHeight is the same sum as height(), but over
        // the final scales.
        float min = Float.MAX_VALUE;
        float total = 0;
        for (int i = 0; i < scales.length; i++) {
            min = Math.min(min, scales[i]);
            total += LINE_H * scales[i] * (i < scales.length - 1 ? LINE_GAP : 1f);
        }
        this.minScale = scales.length == 0 ? 0 : min;
        this.totalHeight = total;
    }

    public static float padX(SignKind kind) {
        // The margin grows with the kind's hand value and adds fixed amounts for engraved and
        // spray kinds, and padY uses a larger spray term.
        return HAND_PAD_X * kind.hand() + (kind.engraved() ? 0.75f : 0) + (kind.spray() ? 1f : 0);
    }

    public static float padY(SignKind kind) {
        return HAND_PAD_Y * kind.hand() + (kind.engraved() ? 0.75f : 0) + (kind.spray() ? 1.4f : 0);
    }

    private static String clean(String line) {
        return line.indexOf(SHY) < 0 ? line : line.replace(String.valueOf(SHY), "");
    }

    private static FormattedCharSequence seq(SignKind kind, String line, boolean head) {
        line = clean(line);
        // Locale.ROOT keeps upper casing independent of the user's language.
        if (head && kind.upperHead()) {
            line = line.toUpperCase(Locale.ROOT);
        }
        return FormattedCharSequence.forward(line,
                head && kind.bold() ? Style.EMPTY.withBold(true) : Style.EMPTY);
    }

    /**
     * head is the number of heading lines. fw and fh are the usable width and height after padding
     * on both sides.
     */
    private static SignLayout eval(Font font, SignKind kind, String[] raw, int head) {
        int count = raw.length;
        float hand = kind.hand();
        float fw = kind.textW() * UNITS_PER_PX - 2f * padX(kind);
        float fh = kind.textH() * UNITS_PER_PX - 2f * padY(kind);
        FormattedCharSequence[] seqs = new FormattedCharSequence[count];
        float[] widths = new float[count];
        float wHead = 0;
        float wBody = 0;
        for (int i = 0; i < count; i++) {
            seqs[i] = seq(kind, raw[i], i < head);
            widths[i] = font.width(seqs[i]);
            if (i < head) {
                wHead = Math.max(wHead, widths[i]);
            } else {
                wBody = Math.max(wBody, widths[i]);
            }
        }
        float sep = kind.headScale();
        // Caps each group so its widest line fits fw, and 1e9 means no width limit when the group
        // has no width. Example: with fw 120, wBody 60 and maxScale 3, capBody = min(3, 2) = 2.
        float capHead = Math.min(kind.maxScale() * sep, wHead > 0 ? fw / wHead : 1e9f);
        float capBody = Math.min(kind.maxScale(), wBody > 0 ? fw / wBody : 1e9f);
        // With a heading, body text is never scaled above the heading.
        if (head > 0) {
            capBody = Math.min(capBody, capHead);
        }

        float base;
        // If maxScale already fits the height it is used. Otherwise 24 bisection steps find the
        // largest base whose height stays within fh, starting from 0.
        if (height(kind.maxScale(), sep, capHead, capBody, count, head) <= fh) {
            base = kind.maxScale();
        } else {
            float lo = 0;
            float hi = kind.maxScale();
            for (int i = 0; i < 24; i++) {
                float mid = (lo + hi) / 2f;
                if (height(mid, sep, capHead, capBody, count, head) <= fh) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            base = lo;
        }

        // The caps are applied again because base only bounds the height, while the width caps
        // still limit each group.
        float scaleHead = Math.min(base * sep, capHead);
        float scaleBody = Math.min(base, capBody);
        if (hand > 0) {
            scaleHead *= HAND_SHRINK;
            scaleBody *= HAND_SHRINK;
        }

        float[] scales = new float[count];
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            scales[i] = i < head ? scaleHead : scaleBody;
            lines[i] = clean(raw[i]);
        }
        return new SignLayout(raw, lines, head, scales, seqs, widths);
    }

    /**
     * Text height for a candidate base scale, with the same caps and gap rule as the final layout.
     * The result never decreases as max grows, which the bisection relies on.
     */
    private static float height(float max, float sep, float capHead, float capBody, int count, int head) {
        float scaleHead = Math.min(max * sep, capHead);
        float scaleBody = Math.min(max, capBody);
        float total = 0;
        for (int i = 0; i < count; i++) {
            total += LINE_H * (i < head ? scaleHead : scaleBody) * (i < count - 1 ? LINE_GAP : 1f);
        }
        return total;
    }

    /**
     * Tries every space or soft hyphen as a break point and returns the pair whose wider half is
     * narrowest, or null if none is usable. A soft-hyphen break adds a visible '-' to the first
     * half. Breaks are skipped that leave a half empty or make the second half "-", or start it
     * with "- " or "+ ".
     */
    private static String[] split(Font font, SignKind kind, String line, boolean head) {
        String[] best = null;
        float bestValue = Float.MAX_VALUE;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch != ' ' && ch != SHY) {
                continue;
            }
            String before = line.substring(0, i).stripTrailing();
            String after = line.substring(i + 1).stripLeading();
            if (ch == SHY) {
                before += "-";
            }
            if (before.isEmpty() || after.isEmpty() || after.startsWith("- ")
                    || after.startsWith("+ ") || after.equals("-")) {
                continue;
            }
            // Example: for "one two three", the first space scores the width of "two three" and
            // the second scores "one two", and the smaller score wins.
            float value = Math.max(font.width(seq(kind, before, head)),
                    font.width(seq(kind, after, head)));
            if (value < bestValue) {
                bestValue = value;
                best = new String[] {before, after};
            }
        }
        return best;
    }

    /**
     * Liefert das Layout der Zeilen und teilt dabei wiederholt die breiteste trennbare Zeile,
     * solange das die Schrift merklich vergrössert; {@code null} bei leerem Text.
     */
    public static SignLayout of(Font font, SignKind kind, String[] lines, float ausgleichSchwelle) {
        int count = lines.length;
        // Only trailing blank lines are trimmed; blank lines in the middle stay.
        while (count > 0 && lines[count - 1].isBlank()) {
            count--;
        }
        if (count == 0) {
            return null;
        }
        // The first line becomes a heading only when there are at least two lines.
        SignLayout best = eval(font, kind, Arrays.copyOf(lines, count), count >= 2 ? 1 : 0);
        SignLayout current = best;
        // Allows at most MAX_SPLITS splits and none once MAX_LINES lines are reached. Each round
        // builds on the latest candidate even if it was rejected, so a later split can still beat
        // best.
        for (int depth = 0; depth < MAX_SPLITS && current.raw.length < MAX_LINES; depth++) {
            int target = -1;
            float value = -1f;
            for (int i = 0; i < current.raw.length; i++) {
                // Only lines with a space or soft hyphen can be split. The widest of them is
                // chosen, with heading widths weighted by headScale.
                String line = current.raw[i].strip();
                if (line.indexOf(' ') < 0 && line.indexOf(SHY) < 0) {
                    continue;
                }
                float rendered = current.widths[i] * (i < current.headCount ? kind.headScale() : 1f);
                if (rendered > value) {
                    value = rendered;
                    target = i;
                }
            }
            if (target < 0) {
                break;
            }
            boolean targetHead = target < current.headCount;
            // split() can still return null, for example when the only space leaves an empty half,
            // and that ends the loop.
            String[] split = split(font, kind, current.raw[target].strip(), targetHead);
            if (split == null) {
                break;
            }
            // Replaces the target with its two halves in place. Splitting a heading line adds one
            // to the heading count, so both halves stay headings.
            List<String> lines2 = new ArrayList<>(Arrays.asList(current.raw));
            lines2.remove(target);
            lines2.add(target, split[1]);
            lines2.add(target, split[0]);
            SignLayout candidate = eval(font, kind, lines2.toArray(new String[0]),
                    current.headCount + (targetHead ? 1 : 0));
            // Accepts when the smallest scale grows by more than 15%, or, while best is below
            // ausgleichSchwelle, on any real growth. Example: with best 1.0, a candidate of 1.1 is
            // rejected unless 1.0 < ausgleichSchwelle.
            if (candidate.minScale > best.minScale * 1.15f
                    || (best.minScale < ausgleichSchwelle && candidate.minScale > best.minScale + 0.0001f)) {
                best = candidate;
            }
            current = candidate;
        }
        return best;
    }
}

// Stand-in for Minecraft's TextHandler (intermediary class_5225): fixed-width measuring and word wrapping with styles kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    /** Every glyph is this wide; legacy "\u00a7x" format codes take no room. */
    public static final int CHAR_WIDTH = 6;

    /** wrapLines of a text: lines keep each character's style (so click events survive wrapping). */
    public List<class_5348> method_27495(class_5348 text, int maxWidth, class_2583 style) { return wrap(chars(text, style), maxWidth); }

    /** wrapLines of a string. */
    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) { return wrap(chars(text, style), maxWidth); }

    /** getStyleAt: the style of the character under x, null past the end. */
    public class_2583 method_27489(class_5348 text, int x) {
        List<StyledChar> cs = text instanceof Line l ? l.chars : chars(text, class_2583.field_24360);
        int i = x / CHAR_WIDTH;
        return x < 0 || i >= cs.size() ? null : cs.get(i).style;
    }

    int width(String s) { return chars(s, class_2583.field_24360).size() * CHAR_WIDTH; }

    int width(class_5481 text) {
        int[] n = {0};
        text.accept((i, st, cp) -> { n[0]++; return true; });
        return n[0] * CHAR_WIDTH;
    }

    /** The visible characters of a string, its format codes dropped. */
    static List<StyledChar> chars(String s, class_2583 style) {
        List<StyledChar> out = new ArrayList<>();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            // A format code is dropped, not applied: unlike vanilla, later characters keep the
            // given style.
            if (cp == '\u00a7') { i += 2; continue; }
            out.add(new StyledChar(cp, style));
            i += Character.charCount(cp);
        }
        return out;
    }

    static List<StyledChar> chars(class_5348 text, class_2583 style) {
        if (text instanceof Line l) return l.chars;
        if (!(text instanceof class_2561 t)) return chars(text.getString(), style);
        List<StyledChar> out = new ArrayList<>();
        boolean[] skip = {false};
        t.method_30937().accept((i, st, cp) -> {
            if (skip[0]) skip[0] = false;
            else if (cp == '\u00a7') skip[0] = true;
            else out.add(new StyledChar(cp, st.method_27702(style)));
            return true;
        });
        return out;
    }

    /** Greedy wrap: breaks at the last space that fits (the space is dropped), else mid-word; "\n" always breaks. */
    static List<class_5348> wrap(List<StyledChar> cs, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<class_5348> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            int nl = start;
            while (nl < cs.size() && cs.get(nl).cp != '\n') nl++;
            int end = nl;
            if (nl - start > max) {
                end = start + max;
                for (int j = start + max; j > start; j--) if (cs.get(j).cp == ' ') { end = j; break; }
            }
            lines.add(new Line(new ArrayList<>(cs.subList(start, end))));
            if (end >= cs.size()) return lines;
            start = cs.get(end).cp == ' ' || cs.get(end).cp == '\n' ? end + 1 : end;
        }
    }

    record StyledChar(int cp, class_2583 style) {}

    /** One wrapped line: its characters with their styles. */
    record Line(List<StyledChar> chars) implements class_5348 {
        @Override public String getString() {
            StringBuilder sb = new StringBuilder();
            for (StyledChar c : chars) sb.appendCodePoint(c.cp);
            return sb.toString();
        }

        class_5481 ordered() {
            return visitor -> {
                for (int i = 0; i < chars.size(); i++) if (!visitor.accept(i, chars.get(i).style, chars.get(i).cp)) return false;
                return true;
            };
        }
    }
}

// Stand-in for Minecraft's TextRenderer (intermediary class_327): fixed metrics, 6 px per character, 9 px high.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** fontHeight. */
    public final int field_2000 = 9;
    private final class_5225 handler = new class_5225();

    /** getWidth of a string (format codes take no room). */
    public int method_1727(String text) { return handler.width(text); }
    /** getWidth of a text. */
    public int method_27525(class_5348 text) { return class_5225.chars(text, class_2583.field_24360).size() * class_5225.CHAR_WIDTH; }
    /** getWidth of an ordered text. */
    public int method_30880(class_5481 text) { return handler.width(text); }

    /** wrapLines. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> out = new ArrayList<>();
        for (class_5348 line : handler.method_27495(text, width, class_2583.field_24360)) out.add(((class_5225.Line) line).ordered());
        return out;
    }

    /** getTextHandler. */
    public class_5225 method_27527() { return handler; }

    /** The characters of an ordered text as a plain string. */
    static String plain(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((i, st, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}

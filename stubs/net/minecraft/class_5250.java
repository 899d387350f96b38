// Stand-in for Minecraft's MutableText (intermediary class_5250): the one Text implementation.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    /** Own content only: the literal, or the translation key (no translations here). */
    public String contentString() { return literal != null ? literal : key; }

    /**
     * A translatable text gives its raw key here, with its args ignored; Minecraft looks the key
     * up in the current language and fills in the args.
     */
    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }
    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { return method_10862(op.apply(style)); }
    public class_5250 method_27692(class_124 f) { return method_10862(style.method_27706(f)); }
    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) method_27692(f); return this; }

    static boolean visit(class_2561 t, class_2583 parent, class_5224 visitor, int[] index) {
        class_2583 s = t.method_10866().method_27702(parent);
        String own = t instanceof class_5250 m ? m.contentString() : t.getString();
        for (int i = 0; i < own.length(); ) {
            int cp = own.codePointAt(i);
            if (!visitor.accept(index[0]++, s, cp)) return false;
            i += Character.charCount(cp);
        }
        for (class_2561 sib : t.method_10855()) if (!visit(sib, s, visitor, index)) return false;
        return true;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, style, siblings); }
    @Override public String toString() { return getString(); }
}

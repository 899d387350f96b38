// Stand-in for Minecraft's Style (intermediary class_2583): immutable colour, modifiers, click and hover events.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    /**
     * This stub has no font or insertion, both of which Minecraft's Style carries and compares in
     * equals.
     */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);
    private final Integer color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.clickEvent = clickEvent; this.hoverEvent = hoverEvent;
    }

    public class_2558 method_10970() { return clickEvent; }

    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent); }
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e); }
    public class_2583 method_36139(int rgb) { return new class_2583(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    /**
     * A formatting that is not a colour leaves the colour as it is here, whereas Minecraft's
     * withColor(Formatting) clears it.
     */
    public class_2583 method_10977(class_124 f) { return f == null ? withRgb(null) : f.method_543() ? method_36139(f.method_532()) : this; }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    public class_2583 method_10978(Boolean i) { return new class_2583(color, bold, i, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    class_2583 withRgb(Integer rgb) { return new class_2583(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    class_2583 withUnderline(Boolean u) { return new class_2583(color, bold, italic, u, strikethrough, obfuscated, clickEvent, hoverEvent); }
    class_2583 withStrikethrough(Boolean s) { return new class_2583(color, bold, italic, underlined, s, obfuscated, clickEvent, hoverEvent); }
    class_2583 withObfuscated(Boolean o) { return new class_2583(color, bold, italic, underlined, strikethrough, o, clickEvent, hoverEvent); }

    /** withParent: unset fields take the parent's values. */
    public class_2583 method_27702(class_2583 p) {
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold, italic != null ? italic : p.italic,
                underlined != null ? underlined : p.underlined, strikethrough != null ? strikethrough : p.strikethrough,
                obfuscated != null ? obfuscated : p.obfuscated, clickEvent != null ? clickEvent : p.clickEvent,
                hoverEvent != null ? hoverEvent : p.hoverEvent);
    }

    /** withFormatting: a colour replaces the colour, a modifier switches on, reset clears. */
    public class_2583 method_27706(class_124 f) {
        return switch (f) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1073 -> withUnderline(true);
            case field_1055 -> withStrikethrough(true);
            case field_1051 -> withObfuscated(true);
            case field_1070 -> field_24360;
            default -> method_10977(f);
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
}

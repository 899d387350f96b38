// Stand-in for Minecraft's Language (intermediary class_2477): no translations here, only a text put in drawing order.
package net.minecraft;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    /** getInstance. */
    public static class_2477 method_10517() { return INSTANCE; }

    /** reorder: the text's characters, left to right, each with its style. */
    public class_5481 method_30934(class_5348 text) { return new class_5225.Line(class_5225.chars(text, class_2583.field_24360)).ordered(); }
}

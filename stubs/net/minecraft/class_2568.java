// Stand-in for Minecraft's HoverEvent (intermediary class_2568): only the show_text action.
package net.minecraft;

import java.util.Objects;

public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) { this.action = action; this.value = value; }


    @Override public boolean equals(Object o) { return o instanceof class_2568 e && e.action == action && Objects.equals(e.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }

    public static final class class_5247<T> {
        /**
         * Only show_text exists here; Minecraft's HoverEvent also has show_item and show_entity.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");
        private final String name;

        private class_5247(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}

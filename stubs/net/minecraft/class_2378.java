// Stand-in for Minecraft's Registry (intermediary class_2378).
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    T method_10223(class_2960 id);
    class_2960 method_10221(T value);

    /** getOrEmpty: empty for an id with no entry, where a defaulted registry's get gives its default. */
    default Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }
}

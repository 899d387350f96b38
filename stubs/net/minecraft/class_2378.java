// Stand-in for Minecraft's Registry (intermediary class_2378).
package net.minecraft;

public interface class_2378<T> {
    T method_10223(class_2960 id);
    class_2960 method_10221(T value);
}

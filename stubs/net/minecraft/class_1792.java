// Stand-in for Minecraft's Item (intermediary class_1792): one instance per id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every item here stacks to 64, while Minecraft's items have their own limits, such as 1 or 16.
 */
public class class_1792 implements class_1935 {
    private static final Map<class_2960, class_1792> ITEMS = new ConcurrentHashMap<>();
    private final class_2960 id;

    private class_1792(class_2960 id) { this.id = id; }

    static class_1792 of(class_2960 id) { return ITEMS.computeIfAbsent(id, class_1792::new); }
    class_2960 id() { return id; }

    public class_1792 method_8389() { return this; }
    /** getName: translatable item.namespace.path. */
    public class_2561 method_7848() { return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832()); }
    /** getMaxCount. */
    public int method_7882() { return 64; }
    @Override public String toString() { return id.toString(); }
}

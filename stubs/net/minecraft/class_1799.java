// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air")), 0);
    private final class_1792 item;
    private int count;
    /**
     * Only components set on this stack are kept, while Minecraft's stacks also expose the item's
     * default components.
     */
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item.method_8389(); this.count = count; }

    public class_1792 method_7909() { return method_7960() ? field_8037.item : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7934(int amount) { method_7939(count - amount); }
    /** increment. */
    public void method_7933(int amount) { method_7939(count + amount); }
    public boolean method_7960() { return this == field_8037 || count <= 0 || item.toString().equals("minecraft:air"); }
    public int method_7914() { return item.method_7882(); }
    public class_2561 method_7964() {
        Object custom = components.get(class_9334.field_49631);
        return custom instanceof class_2561 t ? t : item.method_7848();
    }
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) { return (T) components.put(type, value); }
    @SuppressWarnings("unchecked")
    /** copy. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }
    @Override public String toString() { return count + " " + item; }
}

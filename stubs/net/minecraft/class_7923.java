// Stand-in for Minecraft's Registries (intermediary class_7923): the item registry, which makes an item for any id asked for.
package net.minecraft;


public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>() {
        // Vanilla returns air for an unknown id.
        public class_1792 method_10223(class_2960 id) { return class_1792.of(id); }
        public class_2960 method_10221(class_1792 item) { return item.id(); }
    };
}

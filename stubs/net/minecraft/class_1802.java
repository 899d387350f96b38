// Stand-in for Minecraft's Items (intermediary class_1802): only the items the code names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8575 = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "player_head"));
}

// Stand-in for Minecraft's ArmorStandEntity (intermediary class_1531).
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world, double x, double y, double z) { super(world); method_5814(x, y, z); }
}

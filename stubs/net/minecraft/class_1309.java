// Stand-in for Minecraft's LivingEntity (intermediary class_1309): head/body yaw fields.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float field_6241, field_6259, field_6283, field_6220;

    public class_1309(class_1937 world) { super(world); }

    /** getBodyYaw / setBodyYaw / setHeadYaw. */
    public float method_43078() { return field_6283; }
    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }
    public void method_5847(float headYaw) { field_6241 = headYaw; }
}

// Stand-in for Minecraft's LivingEntity (intermediary class_1309): head/body yaw fields and health.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float field_6241, field_6259, field_6283, field_6220;
    private float health = 20f;

    public class_1309(class_1937 world) { super(world); }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0f, Math.min(health, method_6063())); }
    public float method_6063() { return 20f; }
    @Override public boolean method_5805() { return super.method_5805() && health > 0f; }
    @Override public float method_43078() { return field_6283; }
    @Override public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
}

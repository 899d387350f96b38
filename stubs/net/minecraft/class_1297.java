// Stand-in for Minecraft's Entity (intermediary class_1297): position, rotation, world and flags.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    protected double x, y, z;
    protected float yaw, pitch;
    private boolean removed, invisible, noGravity;
    public boolean field_5960;

    public class_1297(class_1937 world) { this.world = world; }

    public class_2561 method_5477() { return class_2561.method_43470(getClass().getSimpleName()); }
    public UUID method_5667() { return uuid; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /**
     * Height is 1.8 for every entity here, while Minecraft takes it from each entity's dimensions.
     */
    public float method_17682() { return 1.8f; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public boolean method_5805() { return !removed; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /**
     * The anchor is ignored and angles start from the feet, while Minecraft aims from eye height
     * for the eyes anchor.
     */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        double dx = target.field_1352 - x, dy = target.field_1351 - y, dz = target.field_1350 - z;
        yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }
    public class_1937 method_37908() { return world; }
    public net.minecraft.server.MinecraftServer method_5682() {
        return world instanceof class_3218 sw ? sw.method_8503() : null;
    }
    public boolean method_5687(int level) { return false; }
    /** getRegistryManager. */
    public class_5455 method_56673() { return class_5455.EMPTY; }
}

// Stand-in for Minecraft's MathHelper (intermediary class_3532): only the helpers the code calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    /** lerp(delta, start, end) for ints. */
    public static int method_48781(float delta, int start, int end) { return start + (int) Math.floor(delta * (end - start)); }
}

// Stand-in for Minecraft's Window (intermediary class_1041): a fixed 480x270 scaled window at GUI scale 2.
package net.minecraft;

public class class_1041 {
    public static final int SCALED_WIDTH = 480, SCALED_HEIGHT = 270, SCALE = 2;

    /** getScaleFactor. */
    public double method_4495() { return SCALE; }
    /** getFramebufferWidth. */
    public int method_4489() { return SCALED_WIDTH * SCALE; }
    /** getFramebufferHeight. */
    public int method_4506() { return SCALED_HEIGHT * SCALE; }
    /** getScaledWidth. */
    public int method_4486() { return SCALED_WIDTH; }
    /** getScaledHeight. */
    public int method_4502() { return SCALED_HEIGHT; }
}

// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws a skin's face as a texture.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    /** draw: the 8x8 face of a 64x64 skin, at the given size. */
    public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
        // Unlike vanilla, the hat layer is not drawn over the face.
        context.method_25290(texture, x, y, 8.0f, 8.0f, size, size, 64, 64);
    }
}

// Stand-in for blaze3d's RenderSystem: only the scissor box, which class_332 reads to know what text is visible.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static int[] scissor;

    private RenderSystem() {}

    /** Framebuffer pixels, origin at the bottom left (like GL). */
    public static void enableScissor(int x, int y, int width, int height) { scissor = new int[] {x, y, width, height}; }

    public static void disableScissor() { scissor = null; }

    /** The active box as {x, y, width, height}, or null (host side). */
    public static int[] getScissor() { return scissor; }
}

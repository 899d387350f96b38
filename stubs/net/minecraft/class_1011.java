// Stand-in for Minecraft's NativeImage (intermediary class_1011): an int[] of pixels; PNG reading via javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * setColor has no bounds check; Minecraft's NativeImage throws outside the image.
 */
public class class_1011 {
    private final int width, height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG (or any format ImageIO knows); pixels are kept as ARGB. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image data");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), true);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    /** setColor. */
    public void method_4305(int x, int y, int color) { pixels[y * width + x] = color; }
    /** The pixel at x,y (host side, for tests). */
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
}

/*
 * Serves images from web URLs as textures without blocking the caller. getTexture answers at once,
 * either from CACHE or with a shared placeholder. It starts at most one background task per URL,
 * which downloads the image, turns it into ARGB PNG bytes and decodes them into a class_1011. The
 * task then queues registration back to the client thread, where the result enters CACHE and the
 * URL leaves PENDING. Callers are expected to call again: the same URL yields the real texture
 * once that queued task has run.
 */
package cobblemon.battlehub.client.utils;

import cobblemon.battlehub.config.LangConfig;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Caches remote images as registered textures keyed by URL. The maps are plain HashMaps written
 * only on the main client thread (the download thread queues its writes there), so they rely on
 * the caller staying on the client thread.
 */
public class WebImageCache {

    /**
     * Holds the identifier a texture is registered under and the width and height recorded for it.
     * For downloads these are the decoded pixel size; for the placeholder they are a fixed 64 by
     * 64.
     */
    public static class TextureData {
        public class_2960 id;
        public int width;
        public int height;

        public TextureData(class_2960 id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    private static final Map<String, TextureData> CACHE = new HashMap<>();
    /**
     * Only key presence is read here; the value stored is always true.
     */
    private static final Map<String, Boolean> PENDING = new HashMap<>();

    private static final class_2960 LOADING_ID = class_2960.method_60655("cobblemon_battlehub", "loading_placeholder");
    private static TextureData LOADING_DATA = null;

    /**
     * Registers a 1x1 image, with its only pixel set to 0, under LOADING_ID, then reports it as 64
     * by 64. The null check turns every later call into a no-op.
     */
    private static void ensurePlaceholderExists() {
        if (LOADING_DATA == null) {
            class_1011 blankImage = new class_1011(1, 1, true);
            blankImage.method_4305(0, 0, 0);

            class_1043 texture = new class_1043(blankImage);
            class_310.method_1551().method_1531().method_4616(LOADING_ID, texture);

            LOADING_DATA = new TextureData(LOADING_ID, 64, 64);
        }
    }

    /**
     * The checks run in a fixed order. A null or blank URL never starts a download, a cached URL
     * wins over a pending one, and a pending URL gets the placeholder, so each URL has one
     * download running at a time.
     */
    public static TextureData getTexture(String url) {
        ensurePlaceholderExists();
        if (url == null || url.isBlank()) return LOADING_DATA;
        if (CACHE.containsKey(url)) return CACHE.get(url);
        if (PENDING.containsKey(url)) return LOADING_DATA;

        PENDING.put(url, true);
        CompletableFuture.runAsync(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                try (InputStream is = connection.getInputStream()) {
                    BufferedImage bufferedImage = ImageIO.read(is);
                    // ImageIO.read returns null when no installed reader recognises the data.
                    // Throwing here sends that case to the same logging and retry path as a
                    // network error.
                    if (bufferedImage == null) throw new Exception("Falha na decodificacao via ImageIO");

                    // Converte para ARGB e re-codifica em PNG para a leitura nativa
                    BufferedImage argbImage = new BufferedImage(
                            bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB
                    );
                    Graphics2D g2d = argbImage.createGraphics();
                    g2d.drawImage(bufferedImage, 0, 0, null);
                    g2d.dispose();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ImageIO.write(argbImage, "png", baos);

                    byte[] pngBytes = baos.toByteArray();
                    ByteArrayInputStream bais = new ByteArrayInputStream(pngBytes);

                    final class_1011 nativeImage = class_1011.method_4309(bais);
                    final int origW = nativeImage.method_4307();
                    // The size is read on the download thread and captured as final values for the
                    // queued task. For example, a 200x120 JPEG becomes a 200x120 PNG and is stored
                    // as width 200, height 120.
                    final int origH = nativeImage.method_4323();

                    class_310.method_1551().execute(() -> {
                        class_1043 texture = new class_1043(nativeImage);
                        // The path depends only on the URL's hashCode, so a URL whose hashCode is
                        // -42 is registered as web_img_42.
                        class_2960 id = class_2960.method_60655("cobblemon_battlehub", "web_img_" + Math.abs(url.hashCode()));
                        class_310.method_1551().method_1531().method_4616(id, texture);

                        // The cache write and the pending removal run in one client-thread task,
                        // so getTexture never sees the URL in neither map.
                        CACHE.put(url, new TextureData(id, origW, origH));
                        PENDING.remove(url);
                    });
                }
            } catch (Exception e) {
                // Any failure in this task lands here: a bad URI, a connection or HTTP error, a
                // timeout or undecodable data.
                System.out.println(LangConfig.get("log.shop.image_error") + " " + url);
                // Clearing the pending flag, on the client thread like every other write, lets a
                // later getTexture call try this URL again.
                class_310.method_1551().execute(() -> PENDING.remove(url));
            }
        });

        // The first call for a URL always gets the placeholder, however fast the download
        // finishes.
        return LOADING_DATA;
    }
}

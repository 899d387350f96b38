/*
 * Renders the shop page inside the shell screen and turns clicks on its buy buttons into purchase
 * packets. onOpen parses the product JSON held in ClientState into ShopItem objects, and render
 * parses it again whenever that string changes, then splits the items into featured, catalog and
 * rotation groups. Featured cards sit in a fixed grid above a clipped scroll panel that holds the
 * catalog and rotation grids. Each frame rebuilds the buy hit rectangles, the tooltip and the
 * scrollbar geometry that mouseClicked, mouseDragged and mouseScrolled read afterwards. Rotation
 * items show a Pokémon model built from a properties string instead of a web image.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.models.ShopItem;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.client.utils.WebImageCache;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.PurchaseShopItemPacket;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5348;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class ShopPage extends AbstractShellPage {

    /**
     * Pixels the scroll panel content is shifted up; wheel and scrollbar input clamp it to
     * 0..maxScrollY whenever they change it.
     */
    private float scrollY = 0;
    /**
     * Recomputed each frame as measured content height minus panel height, never below zero; zero
     * hides the scrollbar and disables dragging.
     */
    private float maxScrollY = 0;

    /**
     * Replaced by onOpen; JSON order decides each item's grid position within its group.
     */
    private List<ShopItem> items = new ArrayList<>();

    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track and handle geometry stored during render so the mouse handlers can hit-test
     * it; all zero until the first frame is drawn.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    /**
     * Buy button rectangles gathered during one render pass, then appended to the parent's shared
     * hit list.
     */
    private final List<ShellScreen.Hit> buyHits = new ArrayList<>();

    /**
     * Both maps are keyed by item id and cleared in onOpen, so a changed product list rebuilds
     * models and their animation state.
     */
    private final Map<String, FloatingState> pokeStates = new HashMap<>();
    private final Map<String, Pokemon> cachedRotationPokes = new HashMap<>();

    /**
     * Set by buildInfoTooltip while cards are drawn and shown at (ttx, tty) after everything else;
     * null means no tooltip this frame.
     */
    private List<class_2561> shopTooltip = null;
    private int ttx = 0, tty = 0;

    /**
     * The JSON string last parsed; render compares it with ClientState to detect new data. It is
     * updated only when non-empty data is parsed.
     */
    private String currentLoadedJson = "";

    public ShopPage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Maps a GUI-space rectangle to scissor pixels: both corners go through the current pose
     * matrix so caller translations are honoured, then are multiplied by the window scale s.
     * Scissor y counts from the bottom, so the bottom edge is subtracted from the window height
     * value. Example: s=2, identity matrix, y=100, h=50, height 1000 gives sy=1000-300=700 and
     * sh=100.
     */
    private void enablePerfectScissor(class_332 ctx, int x, int y, int w, int h) {
        class_310 mc = class_310.method_1551();
        double s = mc.method_22683().method_4495();
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();

        Vector4f topLeft = new Vector4f(x, y, 0.0f, 1.0f);
        topLeft.mul(matrix);

        Vector4f bottomRight = new Vector4f(x + w, y + h, 0.0f, 1.0f);
        bottomRight.mul(matrix);

        int sx = (int) Math.round(topLeft.x() * s);
        int sy = (int) Math.round(mc.method_22683().method_4506() - (bottomRight.y() * s));
        int sw = (int) Math.round((bottomRight.x() - topLeft.x()) * s);
        int sh = (int) Math.round((bottomRight.y() - topLeft.y()) * s);

        // Clamped at zero so a box partly off-screen never passes a negative origin or size.
        RenderSystem.enableScissor(Math.max(0, sx), Math.max(0, sy), Math.max(0, sw), Math.max(0, sh));
    }

    /**
     * Converts MiniMessage markup into a legacy section-coded string wrapped as literal text; most
     * callers only use getString() of the result. Null or empty input gives empty text, and any
     * parse failure falls back to the raw input.
     */
    private class_2561 parseMiniMessage(String text) {
        if (text == null || text.isEmpty()) return class_2561.method_43473();
        try {
            Component adventureComp = MiniMessage.miniMessage().deserialize(text);
            String legacyString = LegacyComponentSerializer.legacySection().serialize(adventureComp);
            return class_2561.method_43470(legacyString);
        } catch (Exception e) {
            return class_2561.method_43470(text);
        }
    }

    /**
     * Draws a price at (x, y) scaled by s. A non-empty currencyName acts as a MiniMessage template
     * with %price% filled in; otherwise a green default is built from the currency field. With
     * isTimes the text becomes a gray strikethrough, which callers use for the original price
     * beside a discount.
     */
    private void drawDynamicPrice(class_332 ctx, ShopItem item, double priceToDraw, int x, int y, int color, float s, boolean centered, boolean isTimes) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(s, s, 1.0f);

        String pattern = (item.currencyName != null && !item.currencyName.isEmpty())
                ? item.currencyName
                : "<green>%price% " + item.currency;

        // No decimals and a US locale, so 149.5 is printed as 150 and no grouping separators
        // appear.
        String finalStr = pattern.replace("%price%", String.format(Locale.US, "%.0f", priceToDraw));

        if (isTimes) {
            // Every tag in the template is removed first, so the gray strikethrough is the only
            // styling left.
            finalStr = "<gray><st>" + finalStr.replaceAll("<[^>]+>", "") + "</st></gray>";
        }

        String plainText = parseMiniMessage(finalStr).getString();

        int tx = 0;
        if (centered) {
            // Width is measured at unit scale; the pose scale also applies to tx, so half the
            // width still centres the text on x.
            tx = -this.textRenderer.method_1727(plainText) / 2;
        }

        ctx.method_51433(this.textRenderer, plainText, tx, 0, color, false);

        ctx.method_51448().method_22909();
    }

    /**
     * Rebuilds the product list from ClientState.shopProductsJson after clearing the cached
     * Pokémon and animation states. Null, empty or "[]" leaves the page empty; a malformed array
     * or element prints the stack trace and keeps the items parsed before the failure.
     */
    @Override
    public void onOpen() {
        this.items.clear();
        this.cachedRotationPokes.clear();
        this.pokeStates.clear();

        try {
            String json = ClientState.shopProductsJson;

            if (json != null && !json.isEmpty() && !json.equals("[]")) {
                // Recorded before parsing, so a malformed string is not parsed again every frame
                // by render's change check.
                this.currentLoadedJson = json;

                JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
                Gson gson = new Gson();

                for (int i = 0; i < arr.size(); i++) {
                    items.add(gson.fromJson(arr.get(i), ShopItem.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(class_332 ctx, int mx, int my, float pt, int x, int y, int w, int h) {
        // Reloads whenever ClientState now holds a different JSON string from the one last parsed,
        // so new products appear while the page stays open.
        if (ClientState.shopProductsJson != null && !ClientState.shopProductsJson.equals(this.currentLoadedJson)) {
            onOpen();
        }

        // Per-frame state is reset first: last frame's buy hits leave the parent list so only
        // buttons drawn in this frame stay clickable.
        buyHits.clear();
        parent.hits.removeIf(hit -> hit.id().startsWith("buy_item_"));
        shopTooltip = null;

        tc(ctx, GuiLangConfig.getLegacy("gui.shop.title"), x + w / 2, y + 15, ShellScreen.A_GOLD, 1.3f);
        t(ctx, GuiLangConfig.getLegacy("gui.shop.subtitle"), x + 15, y + 35, ShellScreen.T_DIM, 0.8f);

        // The three groups are disjoint and featured takes priority, so a featured rotation item
        // is drawn as a featured card, not as a model.
        List<ShopItem> featuredItems = items.stream().filter(i -> i.featured).toList();
        List<ShopItem> rotationItems = items.stream()
                .filter(i -> !i.featured && "rotation".equalsIgnoreCase(i.type))
                .toList();
        List<ShopItem> catalogItems = items.stream()
                .filter(i -> !i.featured && !"rotation".equalsIgnoreCase(i.type))
                .toList();

        int currentY = y + 55;

        if (!featuredItems.isEmpty()) {
            // One or two columns across the full width minus 10px margins. Example: w=400 with 3
            // items gives cols=2, itemW=(400-20-10)/2=185, two rows, and currentY grows by
            // 2*(90+10)=200.
            int cols = Math.min(2, featuredItems.size());
            int spacing = 10;
            int itemW = (w - 20 - (spacing * (cols - 1))) / cols;
            int itemH = 90;

            int fCurrentY = currentY;
            int cCol = 0;

            for (ShopItem item : featuredItems) {
                int itemX = x + 10 + (cCol * (itemW + spacing));

                String badgeTitle = "bundle".equalsIgnoreCase(item.type) ? GuiLangConfig.getLegacy("gui.shop.featured.bundle") : GuiLangConfig.getLegacy("gui.shop.featured.item");

                drawFeaturedItem(ctx, itemX, fCurrentY, itemW, itemH, item, mx, my, badgeTitle);

                cCol++;
                if (cCol >= cols) {
                    cCol = 0;
                    fCurrentY += itemH + spacing;
                }
            }
            int rows = (int) Math.ceil((float) featuredItems.size() / cols);
            currentY += rows * itemH + rows * spacing;
        }

        int scrollAreaY = currentY;
        // The scroll panel fills what remains below the featured grid, leaving 10px at the bottom.
        int scrollAreaH = y + h - scrollAreaY - 10;

        int scrollW = w - 20;
        parent.drawPixelRoundedBox(ctx, x + 10, scrollAreaY, scrollW, scrollAreaH, ShellScreen.C_PANEL, ShellScreen.C_BDR);

        enablePerfectScissor(ctx, x + 10, scrollAreaY, scrollW, scrollAreaH);

        // Content starts at the panel top shifted up by scrollY; totalHeightCalculated follows the
        // same advances without the scroll offset so maxScrollY can be derived from it.
        currentY = scrollAreaY - (int) scrollY;

        int totalHeightCalculated = 0;

        if (!catalogItems.isEmpty()) {
            int columns = 5;
            int spacing = 8;
            // Five columns with spacing on both outer edges: scrollW=380 gives
            // itemW=(380-48)/5=66.
            int itemW = (scrollW - (spacing * (columns + 1))) / columns;
            int itemH = 145;

            currentY += spacing;
            totalHeightCalculated += spacing;

            // Rows and headings fully outside the panel are not drawn, but their height is still
            // counted so the scroll range stays the same.
            if (currentY + 25 > scrollAreaY && currentY < scrollAreaY + scrollAreaH) {
                tc(ctx, GuiLangConfig.getLegacy("gui.shop.catalog"), x + w / 2, currentY, ShellScreen.T_W, 1.1f);
            }
            currentY += 25;
            totalHeightCalculated += 25;

            int cCol = 0;
            for (ShopItem item : catalogItems) {
                int itemX = x + 10 + spacing + (cCol * (itemW + spacing));

                if (currentY + itemH > scrollAreaY && currentY < scrollAreaY + scrollAreaH) {
                    drawCatalogItem(ctx, itemX, currentY, itemW, itemH, item, scrollAreaY, scrollAreaY + scrollAreaH, mx, my, pt);
                }

                cCol++;
                if (cCol >= columns) {
                    cCol = 0;
                    currentY += itemH + spacing;
                    totalHeightCalculated += itemH + spacing;
                }
            }
            // A partly filled last row still takes a full row height.
            if (cCol != 0) {
                currentY += itemH + spacing;
                totalHeightCalculated += itemH + spacing;
            }
            currentY += 15;
            totalHeightCalculated += 15;
        }

        if (!rotationItems.isEmpty()) {
            int rotCols = 6;
            int rotSpacing = 8;
            // Six narrower columns: scrollW=380 gives rotW=(380-56)/6=54.
            int rotW = (scrollW - (rotSpacing * (rotCols + 1))) / rotCols;
            int rotH = 135;

            currentY += rotSpacing;
            totalHeightCalculated += rotSpacing;

            if (currentY + 30 > scrollAreaY && currentY < scrollAreaY + scrollAreaH) {
                tc(ctx, GuiLangConfig.getLegacy("gui.shop.rotation"), x + w / 2, currentY, ShellScreen.A_GOLD, 1.1f);

                // Compared with wall-clock time; 3,725,000 ms left shows 1h 2m 5s, and zero or
                // less shows the updating text instead.
                long timeLeft = ClientState.nextRotationTimeMs - System.currentTimeMillis();
                String countdownText = GuiLangConfig.getLegacy("gui.shop.updating");

                if (timeLeft > 0) {
                    long hrs = timeLeft / 3600000;
                    long mins = (timeLeft % 3600000) / 60000;
                    long secs = (timeLeft % 60000) / 1000;

                    countdownText = GuiLangConfig.getLegacy("gui.shop.updates_in", hrs, mins, secs);
                }
                tc(ctx, countdownText, x + w / 2, currentY + 15, ShellScreen.A_PUR, 0.9f);
            }

            currentY += 40;
            totalHeightCalculated += 40;

            int rCol = 0;
            for (ShopItem item : rotationItems) {
                int itemX = x + 10 + rotSpacing + (rCol * (rotW + rotSpacing));

                if (currentY + rotH > scrollAreaY && currentY < scrollAreaY + scrollAreaH) {
                    drawCatalogItem(ctx, itemX, currentY, rotW, rotH, item, scrollAreaY, scrollAreaY + scrollAreaH, mx, my, pt);
                }

                rCol++;
                if (rCol >= rotCols) {
                    rCol = 0;
                    currentY += rotH + rotSpacing;
                    totalHeightCalculated += rotH + rotSpacing;
                }
            }
            if (rCol != 0) {
                currentY += rotH + rotSpacing;
                totalHeightCalculated += rotH + rotSpacing;
            }
        }

        // Disabled before the scrollbar, tooltip and notice so those are not clipped to the panel.
        RenderSystem.disableScissor();

        this.maxScrollY = Math.max(0, totalHeightCalculated - scrollAreaH);

        sBarX = x + 10 + scrollW - 6;
        sBarY = scrollAreaY + 5;
        sBarW = 4;
        sBarH = scrollAreaH - 10;

        // Handle length is the visible fraction of content times panel height, at least 20px:
        // panel 200 and content 800 give 50. Math.max(1, …) avoids dividing by zero when nothing
        // is listed.
        sHandleH = Math.max(20, (int)(((float) scrollAreaH / Math.max(1, totalHeightCalculated)) * scrollAreaH));
        if (this.maxScrollY > 0) {
            ctx.method_25294(sBarX, sBarY, sBarX + sBarW, sBarY + sBarH, ShellScreen.pa(100, 0, 0, 0));
            // Maps scrollY/maxScrollY linearly onto the track length left over after the handle.
            float pct = scrollY / this.maxScrollY;
            int handleOffset = (int)(pct * (sBarH - sHandleH));

            int hBgColor = isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;
            ctx.method_25294(sBarX, sBarY + handleOffset, sBarX + sBarW, sBarY + handleOffset + sHandleH, hBgColor);
        }

        // Added after all cards are drawn, so mouseClicked sees this frame's featured buttons and
        // visible panel buttons.
        parent.hits.addAll(buyHits);

        if (shopTooltip != null) {
            ctx.method_51448().method_22903();
            // Lifted to z 500, above the card text layer at 250.
            ctx.method_51448().method_46416(0, 0, 500);

            parent.drawCustomTooltip(ctx, shopTooltip, ttx, tty);

            ctx.method_51448().method_22909();
        }

        // The notice counts down once per rendered frame, so how long it stays depends on the
        // frame rate; section colour codes are stripped before measuring and drawing.
        if (ClientState.shopFeedbackTimer > 0) {
            ClientState.shopFeedbackTimer--;
            if (ClientState.lastShopFeedback != null) {
                String clean = parseMiniMessage(ClientState.lastShopFeedback).getString().replaceAll("§[0-9a-fk-or]", "");
                int notifW = textRenderer.method_1727(clean) + 40;
                int notifX = x + (w - notifW) / 2;
                int notifY = y + h - 50;

                // Success uses a green fill and border, failure a red one.
                int bg = ClientState.lastShopFeedbackSuccess ? ShellScreen.pa(230, 40, 200, 60) : ShellScreen.pa(230, 200, 40, 40);
                int bdr = ClientState.lastShopFeedbackSuccess ? ShellScreen.A_GREEN : ShellScreen.A_RED;

                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(0, 0, 600);
                parent.drawPixelRoundedBox(ctx, notifX, notifY, notifW, 30, bg, bdr);
                tc(ctx, clean, notifX + notifW / 2, notifY + 11, ShellScreen.T_W, 1.0f);
                ctx.method_51448().method_22909();
            }
        }
    }

    /**
     * Draws one featured card: the image fills the left 40% of the width, while the badge, name,
     * prices and buy button sit in the rest. Hovering the ? button sets the page tooltip, and a
     * buy hit is registered only when the item is not sold out.
     */
    private void drawFeaturedItem(class_332 ctx, int x, int y, int w, int h, ShopItem item, int mx, int my, String tagTitle) {
        parent.drawPixelRoundedBox(ctx, x, y, w, h, ShellScreen.pa(255, 30, 20, 45), ShellScreen.A_GOLD);

        int iBtnX = x + 5;
        int iBtnY = y + 5;
        boolean iBtnHov = parent.over(mx, my, iBtnX, iBtnY, 14, 14);
        parent.drawPixelRoundedBox(ctx, iBtnX, iBtnY, 14, 14, iBtnHov ? ShellScreen.A_PUR : ShellScreen.C_PANEL, ShellScreen.C_BDR);
        tc(ctx, "?", iBtnX + 7, iBtnY + 3, ShellScreen.T_W, 0.8f);
        if (iBtnHov) buildInfoTooltip(item, mx, my);

        int imgSpaceW = (int)(w * 0.4f);
        int textStartX = x + imgSpaceW;

        if (item.imageUrls != null && !item.imageUrls.isEmpty()) {
            // Several URLs play as frames switching every 700 ms by wall clock; with 3 URLs, 1,400
            // ms gives frame 2.
            int frame = (int)((System.currentTimeMillis() / 700L) % item.imageUrls.size());
            WebImageCache.TextureData tex = WebImageCache.getTexture(item.imageUrls.get(frame));

            ctx.method_51448().method_22903();
            float scale = item.scale > 0 ? item.scale : 1.0f;

            // Box size is the item width and height (default 100) times scale (default 1), capped
            // by the image area and the card height.
            int maxW = Math.min((int)((item.width > 0 ? item.width : 100) * scale), imgSpaceW - 10);
            int maxH = Math.min((int)((item.height > 0 ? item.height : 100) * scale), h - 10);

            if (tex != null && tex.width > 0 && tex.height > 0) {
                int drawW = maxW; int drawH = maxH;
                float aspect = (float)tex.width / tex.height;
                float bAspect = (float)maxW / maxH;
                // Fits the texture in the box keeping its aspect: a 200x100 texture in a 90x80 box
                // is relatively wider (2.0 > 1.125), so it draws at 90x45.
                if (aspect > bAspect) { drawW = maxW; drawH = (int)(maxW / aspect); } else { drawH = maxH; drawW = (int)(maxH * aspect); }

                // Optional per-item offsets, read reflectively so items without them still render
                int offX = 0, offY = 0;
                // A missing field or a value that is not an Integer lands in the catch; offX can
                // be kept while offY stays 0 if only the second lookup fails.
                try { Field fx = item.getClass().getDeclaredField("offsetX"); offX = (Integer) fx.get(item); Field fy = item.getClass().getDeclaredField("offsetY"); offY = (Integer) fy.get(item); } catch (Exception ignored) {}

                float finalX = x + 5 + (imgSpaceW - drawW) / 2.0f + offX;
                float finalY = y + (h - drawH) / 2.0f + offY;

                ctx.method_51448().method_46416(finalX, finalY, 0);
                ctx.method_25290(tex.id, 0, 0, 0, 0, drawW, drawH, drawW, drawH);
            } else {
                // Placeholder shown while the texture is absent or has no size; the text alpha
                // pulses between 0 and 255 about every 0.94 s.
                int pulse = (int)(Math.abs(Math.sin(System.currentTimeMillis() / 300.0)) * 255);
                ctx.method_25294(x + 5, y + 5, x + 5 + imgSpaceW - 10, y + h - 5, ShellScreen.pa(50, 0, 0, 0));
                tc(ctx, GuiLangConfig.getLegacy("gui.shop.loading"), x + 5 + (imgSpaceW - 10) / 2, y + h / 2 - 4, ShellScreen.pa(pulse, 180, 180, 200), 0.7f);
            }
            ctx.method_51448().method_22909();
        }

        ctx.method_51448().method_22903();
        // The text layer is raised to z 250 so it draws over the image.
        ctx.method_51448().method_46416(0, 0, 250);

        tc(ctx, "✨ " + tagTitle, textStartX + 40, y + 8, ShellScreen.A_GOLD, 0.65f);

        String cleanName = parseMiniMessage(item.name).getString();
        int nameMaxW = (int)(w * 0.6f) - 10;
        // A name wider than 60% of the card is cut to 12 characters plus an ellipsis, however much
        // would actually fit.
        if (this.textRenderer.method_1727(cleanName) > nameMaxW) {
            cleanName = cleanName.substring(0, Math.min(cleanName.length(), 12)) + "...";
        }
        t(ctx, cleanName, textStartX, y + 18, ShellScreen.T_W, 1.0f);

        double finalPrice = item.price;
        if (item.discount > 0) {
            // The discount is a percentage: price 200 with discount 25 gives 150, shown below the
            // struck-through original.
            finalPrice = item.price - (item.price * (item.discount / 100.0));
            parent.drawPixelRoundedBox(ctx, x + w - 35, y - 5, 40, 16, ShellScreen.A_RED, ShellScreen.C_BDR);
            tc(ctx, "-" + item.discount + "%", x + w - 15, y - 1, ShellScreen.T_W, 0.8f);
            drawDynamicPrice(ctx, item, item.price, textStartX, y + 34, ShellScreen.T_MUT, 0.7f, false, true);
        }
        drawDynamicPrice(ctx, item, finalPrice, textStartX, y + 46, ShellScreen.A_GREEN, 0.85f, false, false);

        // Sold out only when a positive limit exists and is reached; maxPurchases of 0 or less
        // means unlimited.
        boolean esgotado = item.maxPurchases > 0 && item.currentPurchases >= item.maxPurchases;

        int btnW = Math.min(80, w - imgSpaceW - 10);
        int btnH = 18;
        int btnX = textStartX;
        int btnY = y + 62;

        boolean btnHov = !esgotado && parent.over(mx, my, btnX, btnY, btnW, btnH);

        int btnBg = esgotado ? ShellScreen.pa(150, 60, 60, 60) : (btnHov ? ShellScreen.A_GREEN : ShellScreen.C_CARD);
        int btnTxt = esgotado ? ShellScreen.T_MUT : ShellScreen.T_W;

        parent.drawPixelRoundedBox(ctx, btnX, btnY, btnW, btnH, btnBg, ShellScreen.C_BDR2);
        tc(ctx, esgotado ? GuiLangConfig.getLegacy("gui.shop.sold_out") : GuiLangConfig.getLegacy("gui.shop.buy"), btnX + btnW / 2, btnY + 5, btnTxt, 0.8f);

        ctx.method_51448().method_22909();

        if (!esgotado) {
            // The id is the prefix plus item.id; mouseClicked strips the prefix to get the id it
            // sends.
            buyHits.add(new ShellScreen.Hit("buy_item_" + item.id, btnX, btnY, btnW, btnH));
        }
    }

    /**
     * Draws one catalog or rotation card; scrollMin and scrollMax bound the visible panel. Hover
     * tests use only the visible part of the card, so the clipped-off half of a card at the panel
     * edge does not react to the mouse.
     */
    private void drawCatalogItem(class_332 ctx, int x, int y, int w, int h, ShopItem item, int scrollMin, int scrollMax, int mx, int my, float pt) {
        boolean esgotado = item.maxPurchases > 0 && item.currentPurchases >= item.maxPurchases;

        boolean hovCard = parent.over(mx, my, x, Math.max(y, scrollMin), w, Math.min(y + h, scrollMax) - Math.max(y, scrollMin));
        parent.drawPixelRoundedBox(ctx, x, y, w, h, hovCard ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);

        int iBtnX = x + 5;
        int iBtnY = y + 5;
        // The info button reacts only when it lies fully inside the panel.
        boolean iBtnHov = parent.over(mx, my, iBtnX, iBtnY, 16, 16) && iBtnY >= scrollMin && iBtnY + 16 <= scrollMax;
        parent.drawPixelRoundedBox(ctx, iBtnX, iBtnY, 16, 16, iBtnHov ? ShellScreen.A_PUR : ShellScreen.pa(50, 0, 0, 0), ShellScreen.C_BDR);
        tc(ctx, "?", iBtnX + 8, iBtnY + 4, ShellScreen.T_W, 0.8f);

        if (iBtnHov) buildInfoTooltip(item, mx, my);

        if (item.discount > 0) {
            int badgeY = y - 5;
            parent.drawPixelRoundedBox(ctx, x + w - 35, badgeY, 40, 16, ShellScreen.A_RED, ShellScreen.A_RED);
            tc(ctx, "-" + item.discount + "%", x + w - 15, badgeY + 5, ShellScreen.T_W, 0.8f);
        }

        if ("rotation".equalsIgnoreCase(item.type)) {
            // Rotation items store a Pokémon properties string in the first image slot
            String sName = item.imageUrls != null && !item.imageUrls.isEmpty() ? item.imageUrls.get(0) : "rattata";
            String nameToCheck = item.name != null ? item.name.toLowerCase(Locale.ROOT) : "";

            // A name containing shiny or brilhante adds shiny=yes to the properties, unless the
            // properties string already mentions shiny.
            if ((nameToCheck.contains("shiny") || nameToCheck.contains("brilhante")) && !sName.toLowerCase(Locale.ROOT).contains("shiny")) {
                sName = sName + " shiny=yes";
            }

            float pScale = 3.8f;
            // Model anchored at the horizontal centre, 15px below the card's vertical centre.
            renderPokeModel(ctx, x + w / 2, y + h / 2 + 15, sName, pt, item.id, pScale);
        } else {
            float scale = item.scale > 0 ? item.scale : 0.7f;
            int drawW = 0; int drawH = 0;

            WebImageCache.TextureData tex = null;
            if (item.imageUrls != null && !item.imageUrls.isEmpty()) {
                // Frames switch every 300 ms while the card is hovered and every 1000 ms
                // otherwise.
                int frame = (int)((System.currentTimeMillis() / (hovCard ? 300 : 1000)) % item.imageUrls.size());
                tex = WebImageCache.getTexture(item.imageUrls.get(frame));
            }

            int imgX = x; int imgY = y + 10;

            if (tex != null && tex.width > 0 && tex.height > 0) {
                // Unlike featured cards the box is not capped by card size; with the default scale
                // 0.7 it is 70x70.
                int maxW = (int)((item.width > 0 ? item.width : 100) * scale);
                int maxH = (int)((item.height > 0 ? item.height : 100) * scale);
                drawW = maxW; drawH = maxH;

                float aspect = (float)tex.width / tex.height;
                float bAspect = (float)maxW / maxH;

                if (aspect > bAspect) { drawW = maxW; drawH = (int)(maxW / aspect); } else { drawH = maxH; drawW = (int)(maxH * aspect); }

                int offX = 0, offY = 0;
                try { Field fx = item.getClass().getDeclaredField("offsetX"); offX = (Integer) fx.get(item); Field fy = item.getClass().getDeclaredField("offsetY"); offY = (Integer) fy.get(item); } catch (Exception ignored) {}
                imgX = x + (w - drawW) / 2 + offX; imgY = imgY + offY;

                // The texture is drawn at its native size and shrunk by the pose scale to drawW x
                // drawH.
                float Scale_x = (float) drawW / tex.width; float Scale_y = (float) drawH / tex.height;
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(imgX, imgY, 0.0f);
                ctx.method_51448().method_22905(Scale_x, Scale_y, 1.0f);
                // Sold-out items draw with alpha 0.3, and the colour multiplier goes back to full
                // right after so later draws are unaffected.
                if (esgotado) ctx.method_51422(1.0F, 1.0F, 1.0F, 0.3F);
                ctx.method_25290(tex.id, 0, 0, 0, 0, tex.width, tex.height, tex.width, tex.height);
                if (esgotado) ctx.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
                ctx.method_51448().method_22909();
            } else {
                int pulse = (int)(Math.abs(Math.sin(System.currentTimeMillis() / 300.0)) * 255);
                ctx.method_25294(x + 10, imgY, x + w - 10, imgY + 70, ShellScreen.pa(50, 0, 0, 0));
                tc(ctx, GuiLangConfig.getLegacy("gui.shop.loading"), x + w / 2, imgY + 30, ShellScreen.pa(pulse, 180, 180, 200), 0.7f);
            }
        }

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 250);

        // The text block is anchored 50px above the card bottom, so it stays in place whatever the
        // image size.
        int currentY = y + h - 50;

        String cleanName = parseMiniMessage(item.name).getString();
        tc(ctx, cleanName, x + w / 2, currentY, ShellScreen.T_W, 0.9f);

        double finalPrice = item.price;
        if (item.discount > 0) {
            finalPrice = item.price - (item.price * (item.discount / 100.0));

            // With a discount, two lines are drawn: the struck-through original and the final
            // price; without one, a single price sits slightly lower.
            drawDynamicPrice(ctx, item, item.price, x + w / 2, currentY + 10, ShellScreen.T_MUT, 0.6f, true, true);
            drawDynamicPrice(ctx, item, finalPrice, x + w / 2, currentY + 18, esgotado ? ShellScreen.T_MUT : ShellScreen.A_GREEN, 0.8f, true, false);
        } else {
            drawDynamicPrice(ctx, item, finalPrice, x + w / 2, currentY + 12, esgotado ? ShellScreen.T_MUT : ShellScreen.A_GREEN, 0.8f, true, false);
        }

        int btnW = w - 16;
        int btnH = 18;
        int btnX = x + 8;
        int btnY = y + h - 22;

        boolean btnHov = !esgotado && parent.over(mx, my, btnX, btnY, btnW, btnH);
        int btnBg = esgotado ? ShellScreen.pa(150, 60, 60, 60) : (btnHov ? ShellScreen.A_PUR : ShellScreen.pa(150, 40, 40, 50));
        int btnTxt = esgotado ? ShellScreen.T_MUT : ShellScreen.T_W;

        parent.drawPixelRoundedBox(ctx, btnX, btnY, btnW, btnH, btnBg, ShellScreen.C_BDR2);
        tc(ctx, esgotado ? GuiLangConfig.getLegacy("gui.shop.sold_out") : GuiLangConfig.getLegacy("gui.shop.buy"), btnX + btnW / 2, btnY + 5, btnTxt, 0.8f);

        // A buy hit is added only while the button overlaps the visible area, cut to its visible
        // part, so clicks on clipped buttons or their hidden part are ignored.
        if (!esgotado && btnY + btnH > scrollMin && btnY < scrollMax) {
            // Example: btnY=290, btnH=18 and scrollMax=300 give hitY=290 and a hit height of 10.
            int hitY = Math.max(btnY, scrollMin);
            buyHits.add(new ShellScreen.Hit("buy_item_" + item.id, btnX, hitY, btnW, Math.min(btnY + btnH, scrollMax) - hitY));
        }

        ctx.method_51448().method_22909();
    }

    /**
     * Builds a Pokémon once per item id from the properties string and reuses it, so a changed
     * speciesSpec for the same id has no effect until onOpen clears the caches. Any exception is
     * swallowed and nothing is drawn; if parsing throws inside computeIfAbsent nothing is stored,
     * so it is retried next frame.
     */
    private void renderPokeModel(class_332 ctx, int x, int y, String speciesSpec, float partialTicks, String uniqueId, float pokemonScale) {
        try {
            Pokemon pk = cachedRotationPokes.computeIfAbsent(uniqueId, k -> {
                Pokemon newPk = new Pokemon();
                PokemonProperties.Companion.parse(speciesSpec).apply(newPk);
                return newPk;
            });

            class_2960 speciesId = pk.getSpecies().getResourceIdentifier();
            // Animation state persists per item id across frames; aspects are copied from the
            // Pokémon each frame so properties such as shiny show on the model.
            FloatingState state = pokeStates.computeIfAbsent(uniqueId, k -> new FloatingState());
            state.setCurrentAspects(pk.getAspects());

            // A fixed 25° turn around the vertical axis.
            Quaternionf rotation = new Quaternionf().rotationXYZ(0, (float) Math.toRadians(25.0), 0);
            ctx.method_51448().method_22903();
            // The origin is raised 80px above the anchor and pushed forward to z 100 before the
            // scale is applied.
            ctx.method_51448().method_46416(x, y - 80f, 100f);

            ctx.method_51448().method_22905(pokemonScale, pokemonScale, 1.0f);

            try {
                PokemonGuiUtilsKt.drawProfilePokemon(
                        speciesId,
                        ctx.method_51448(),
                        rotation,
                        PoseType.PROFILE,
                        state,
                        partialTicks,
                        12.0f, true, false, false, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f
                );
            } finally {
                // Restored in finally so the pose stack stays balanced even when drawing throws
                // into the outer catch.
                ctx.method_51448().method_22909();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds the tooltip lines: the name as plain text with two fixed formats, the description
     * wrapped at 200 px, then a header and one checked line per included item after a blank line.
     * When several hovers happen in one frame, the last call wins.
     */
    private void buildInfoTooltip(ShopItem item, int mx, int my) {
        List<class_2561> tList = new ArrayList<>();
        class_2561 nameComp = parseMiniMessage(item.name);
        tList.add(class_2561.method_43470(nameComp.getString()).method_27695(class_124.field_1065, class_124.field_1067));

        if (item.description != null && !item.description.isEmpty()) {
            for (class_5348 seq : this.textRenderer.method_27527().method_27498(item.description, 200, class_2583.field_24360)) {
                tList.add(class_2561.method_43470(seq.getString()).method_27692(class_124.field_1080));
            }
        }

        if (item.includedItems != null && !item.includedItems.isEmpty()) {
            tList.add(class_2561.method_43473());
            tList.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.shop.tooltip.includes")).method_27692(class_124.field_1068));
            for (String ci : item.includedItems) {
                tList.add(class_2561.method_43470("✔ " + ci).method_27692(class_124.field_1060));
            }
        }

        this.shopTooltip = tList;
        this.ttx = mx;
        this.tty = my;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Left button only. A press on the scrollbar takes priority, with 4px of grace on each
            // side of the track, and only while scrolling is possible.
            if (maxScrollY > 0 && mouseX >= sBarX - 4 && mouseX <= sBarX + sBarW + 4 && mouseY >= sBarY && mouseY <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }

            // parent.hits holds the rectangles from the last rendered frame; the first buy hit
            // under the cursor plays a click and sends its id.
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("buy_item_") && parent.over((int) mouseX, (int) mouseY, h.x(), h.y(), h.w(), h.h())) {
                    String itemId = h.id().replace("buy_item_", "");
                    playClick();
                    ClientPlayNetworking.send(new PurchaseShopItemPacket(itemId));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Returns false so the parent can still handle the release.
        if (button == 0) isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Centres the handle under the cursor. Track y 100 and length 200, handle 40 and mouse 150
     * give relativeY=30 and pct=30/160=0.1875, so maxScrollY 800 gives scrollY 150. It returns
     * early when the handle fills the track.
     */
    private void updateScrollFromMouse(double mouseY) {
        if (sBarH <= sHandleH || maxScrollY <= 0) return;
        float usableH = sBarH - sHandleH;
        float relativeY = (float)((mouseY - sBarY) - (sHandleH / 2.0f));
        float pct = relativeY / usableH;
        scrollY = pct * maxScrollY;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScrollY) scrollY = maxScrollY;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel step moves 30px; a positive verticalAmount scrolls towards the top.
        scrollY -= verticalAmount * 30;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScrollY) scrollY = maxScrollY;
        return true;
    }

    private void playClick() {
        try {
            // Plays the cobblemon gui.click sound; any failure is ignored.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch(Exception ignored) {}
    }

    /**
     * Static so images can be requested before the page is opened: each parsed item asks
     * WebImageCache for every URL so the textures start loading. A parse failure prints the trace
     * and stops there, while requests for earlier items stay made.
     */
    public static void preloadShopImages(String json) {
        if (json == null || json.isEmpty() || json.equals("[]")) return;
        try {
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            Gson gson = new Gson();
            for (int i = 0; i < arr.size(); i++) {
                ShopItem item = gson.fromJson(arr.get(i), ShopItem.class);
                if (item.imageUrls != null) {
                    for (String url : item.imageUrls) {
                        WebImageCache.getTexture(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package cobblemon.battlehub.client.shellscreen.components;

import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_2477;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5348;

/**
 * Tab with an announcements panel that slides up. Bounds are recomputed on every render, and
 * click, hover and scroll tests use the values from the last frame.
 */
public class AnnouncementsComponent {
    private final ShellScreen parent;

    private boolean open = false;
    private float openProgress = 0f;
    private int scroll = 0;

    private int tX, tY, tW, tH;
    private int pX, pY, pW, pH;

    private final List<ClickableTextLine> clickableLines = new ArrayList<>();

    public AnnouncementsComponent(ShellScreen parent) {
        this.parent = parent;
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isMouseOver(int mx, int my) {
        return (open && parent.over(mx, my, pX, pY, pW, pH)) || parent.over(mx, my, tX, tY, tW, tH);
    }

    public void render(class_332 c, int mx, int my, float delta, int cx, int cy, int w, int h) {
        // Steps 0.15 per frame, so a full open or close takes about 7 frames and depends on frame
        // rate.
        openProgress += open ? 0.15f : -0.15f;
        openProgress = Math.max(0f, Math.min(1f, openProgress));

        tW = 90; tH = 25;
        tX = cx + 110; tY = cy + h - tH;

        pW = 320; pH = 280;
        pX = cx + 15;
        // The panel's resting bottom edge is the top of the tab. When fully open, pY is cy + h -
        // 25 - 280.
        pY = cy + h - tH - (int)(pH * openProgress);

        c.method_51448().method_22903();
        // Raises the z level by 400 so the tab and panel draw above the page content.
        c.method_51448().method_46416(0f, 0f, 400f);

        boolean tHov = parent.over(mx, my, tX, tY, tW, tH);

        int baseCol = ShellScreen.MAIN_BG_COLOR;
        // Hover colour lightens each channel by 30, capped at 255, for example 0x20 becomes 0x3E.
        int hoverCol = ShellScreen.pa(255,
                Math.min(255, ((baseCol >> 16) & 0xFF) + 30),
                Math.min(255, ((baseCol >> 8) & 0xFF) + 30),
                Math.min(255, (baseCol & 0xFF) + 30)
        );

        int closedCol = ShellScreen.MAIN_BORDER_COLOR;

        int tabCol = open ? baseCol : (tHov ? hoverCol : closedCol);

        parent.drawTopRoundedBox(c, tX, tY, tW, tH, tabCol, ShellScreen.pa(150, 0, 0, 0));

        int tabTextCol = open ? ShellScreen.T_W : (ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255) ? ShellScreen.T_DIM : ShellScreen.T_DIM);
        parent.tc(c, GuiLangConfig.getLegacy("gui.announcements.tab"), tX + tW / 2, tY + 8, tabTextCol, 0.8f);

        if (!open && AnnouncementsManager.hasUnread) {
            int notifX = tX + tW - 10;
            int notifY = tY - 5;
            // Scale swings between 0.8 and 1.2, with a period of about 1.26 s (2π × 200 ms).
            float pulse = (float) Math.sin(System.currentTimeMillis() / 200.0) * 0.2f + 1.0f;
            c.method_51448().method_22903();
            c.method_51448().method_46416(notifX, notifY, 0f);
            c.method_51448().method_22905(pulse, pulse, 1f);
            parent.drawPixelRoundedBox(c, -6, -6, 12, 12, ShellScreen.A_RED, ShellScreen.C_BDR);
            parent.tc(c, "!", 0, -4, ShellScreen.T_W, 1f);
            c.method_51448().method_22909();
        }

        // The panel is skipped when almost closed. The pop still has to balance the push above.
        if (openProgress <= 0.05f) {
            c.method_51448().method_22909();
            return;
        }

        // The scissor takes coordinates scaled by gS. The bottom edge at the tab top hides the
        // part of the panel still behind the tab while it slides.
        int scX1 = (int)((pX - 10) * parent.gS);
        int scY1 = (int)((0) * parent.gS);
        int scX2 = (int)((pX + pW + 10) * parent.gS);
        int scY2 = (int)((tY) * parent.gS);
        c.method_44379(scX1, scY1, scX2, scY2);

        parent.drawPixelRoundedBox(c, pX, pY, pW, pH, ShellScreen.C_PANEL, baseCol);

        parent.drawTopRoundedBox(c, pX, pY, pW, 25, ShellScreen.pa(100, 0, 0, 0), baseCol);
        parent.tc(c, GuiLangConfig.getLegacy("gui.announcements.title"), pX + pW / 2, pY + 8, ShellScreen.A_PUR, 0.9f);

        int msgAreaX = pX + 5;
        int msgAreaY = pY + 28;
        int msgAreaW = pW - 10;
        int msgAreaH = pH - 38;

        class_327 tr = class_310.method_1551().field_1772;
        // Lines start 10 px below the area top and shift up by scroll.
        int currentY = (msgAreaY + 10) - scroll;

        clickableLines.clear();

        for (class_2561 lineText : AnnouncementsManager.currentAnnouncements) {
            // Wrap width is 320 - 10 - 20 = 290. It must match the pW - 30 used in mouseScrolled.
            List<class_5348> wrappedLines = tr.method_27527().method_27495(lineText, msgAreaW - 20, class_2583.field_24360);

            for (class_5348 line : wrappedLines) {
                // Only fully visible lines are drawn and recorded, so clicks cannot reach clipped
                // lines.
                if (currentY >= msgAreaY && currentY + 10 <= msgAreaY + msgAreaH) {
                    c.method_35720(tr, class_2477.method_10517().method_30934(line), msgAreaX + 10, currentY, ShellScreen.T_W);
                    clickableLines.add(new ClickableTextLine(msgAreaX + 10, currentY, line));
                }
                // The 12 px line step must match the height counted in mouseScrolled.
                currentY += 12;
            }
        }

        c.method_44380();
        c.method_51448().method_22909();
    }

    public boolean mouseClicked(int mx, int my, int btn) {
        // Only the left button is handled.
        if (btn != 0) return false;

        if (parent.over(mx, my, tX, tY, tW, tH)) {
            playClick();
            if (!open) {
                // Opening closes the chat so only one overlay is open, and it marks announcements
                // as read.
                parent.getChat().close();
                open = true;
                AnnouncementsManager.markAsRead();
            } else {
                open = false;
            }
            return true;
        }

        if (open && parent.over(mx, my, pX, pY, pW, pH)) {
            class_327 tr = class_310.method_1551().field_1772;

            for (ClickableTextLine clickLine : clickableLines) {
                // Each line is hit-tested as 10 px tall. The x offset from its left edge selects
                // the style under the cursor.
                if (my >= clickLine.y && my <= clickLine.y + 10 && mx >= clickLine.x) {
                    int offset = mx - clickLine.x;

                    class_2583 style = tr.method_27527().method_27489(clickLine.stringVisitable, offset);

                    if (style != null && style.method_10970() != null) {
                        class_2558 event = style.method_10970();
                        if (event.method_10845() == class_2558.class_2559.field_11749) {

                            playClick();

                            parent.method_25430(style);
                            return true;
                        }
                    }
                }
            }
            // Clicks inside the open panel are consumed even without a link, so they do not fall
            // through to the page.
            return true;
        }

        return false;
    }

    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (open && parent.over((int)mx, (int)my, pX, pY, pW, pH)) {
            scroll -= (int) (vertical * 16);

            int totalHeight = 0;
            class_327 tr = class_310.method_1551().field_1772;
            for (class_2561 line : AnnouncementsManager.currentAnnouncements) {
                totalHeight += tr.method_27527().method_27495(line, pW - 30, class_2583.field_24360).size() * 12;
            }
            // Visible height is 280 - 50 = 230. For example, 30 wrapped lines give 360, so the
            // scroll limit is 130.
            int maxScroll = Math.max(0, totalHeight - (pH - 50));
            scroll = Math.max(0, Math.min(scroll, maxScroll));
            return true;
        }
        return false;
    }

    private void playClick() {
        try {
            // Sound failures are ignored, so a click still acts without audio.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0F));
        } catch (Exception ignored) {}
    }

    private record ClickableTextLine(int x, int y, class_5348 stringVisitable) {}
}

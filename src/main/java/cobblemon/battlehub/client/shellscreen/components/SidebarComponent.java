/*
 * Draws the bottom navigation bar of the shell screen: a decorative lens and three indicator
 * lights on the left, then one button per page laid out in a row. Three parallel arrays give each
 * button its label key, icon texture and target page by shared index. Every button is drawn on
 * each render call and registers a "page_" hit area with the parent for that frame. Colours switch
 * to a second palette whenever C_BASE equals pa(255, 255, 255, 255), and the tournaments button
 * gains a pulsing badge while the client state shows a tournament running.
 */
package cobblemon.battlehub.client.shellscreen.components;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;

public class SidebarComponent {
    private final ShellScreen parent;

    /**
     * LABEL_KEYS, ICONS and PAGES are read by the same index and must stay the same length and
     * order; the loop length comes from LABEL_KEYS.
     */
    private static final String[] LABEL_KEYS = {
            "gui.sidebar.play", "gui.sidebar.tournaments",
            "gui.sidebar.spectate", "gui.sidebar.profile",
            "gui.sidebar.ranking", "gui.sidebar.history",
            "gui.sidebar.missions", "gui.sidebar.shop"
    };
    private static final String[] ICONS = { "icon_play", "icon_tourney", "icon_spec", "icon_profile", "icon_ranking",
            "icon_history", "icon_quests", "icon_shop" };
    private static final ShellScreen.Page[] PAGES = { ShellScreen.Page.PLAY, ShellScreen.Page.TOURNAMENTS,
            ShellScreen.Page.SPECTATE, ShellScreen.Page.PROFILE, ShellScreen.Page.LEADERBOARD,
            ShellScreen.Page.HISTORY, ShellScreen.Page.MISSIONS, ShellScreen.Page.SHOP };

    public SidebarComponent(ShellScreen parent) {
        this.parent = parent;
    }

    public void render(net.minecraft.class_332 c, int mx, int my, float delta) {
        int bbH = 50;
        int x = parent.gL;
        // The bar is anchored to the bottom 50 px of the area given by the parent.
        int y = parent.gT + parent.H - bbH;
        int w = parent.W;

        c.method_25294(x, y, x + w, y + bbH, ShellScreen.MAIN_BG_COLOR);
        int shadowColor = ShellScreen.pa(100, 0, 0, 0);
        c.method_25294(x, y, x + w, y + 4, shadowColor);
        // A 4 px dark strip on top acts as a shadow, and a 3 px border strip closes the bottom
        // edge.
        c.method_25294(x, y + bbH - 3, x + w, y + bbH, ShellScreen.MAIN_BORDER_COLOR);

        int lensX = x + 15;
        int lensY = y + 12;
        // Two overlapping rectangles give a square with clipped corners, filled with a coloured
        // face and two highlight squares.
        c.method_25294(lensX + 2, lensY, lensX + 24, lensY + 26, ShellScreen.MAIN_BORDER_COLOR);
        c.method_25294(lensX, lensY + 2, lensX + 26, lensY + 24, ShellScreen.MAIN_BORDER_COLOR);
        c.method_25294(lensX + 2, lensY + 2, lensX + 24, lensY + 24, ShellScreen.pa(255, 40, 150, 255));
        c.method_25294(lensX + 4, lensY + 4, lensX + 10, lensY + 10, ShellScreen.pa(255, 180, 220, 255));
        c.method_25294(lensX + 11, lensY + 4, lensX + 14, lensY + 7, ShellScreen.pa(200, 180, 220, 255));

        drawMiniLight(c, lensX + 35, y + 18, ShellScreen.pa(255, 255, 50, 50));
        drawMiniLight(c, lensX + 50, y + 18, ShellScreen.pa(255, 255, 200, 50));
        drawMiniLight(c, lensX + 65, y + 18, ShellScreen.A_PUR);

        int btnW = 72;
        int btnH = 36;
        int gap = 6;
        // For 8 buttons this is 8 * 72 + 7 * 6 = 618 px.
        int totalW = LABEL_KEYS.length * btnW + (LABEL_KEYS.length - 1) * gap;

        int centerPosition = x + (w - totalW) / 2;
        int safeLeftMargin = x + 105;
        // Buttons are centred unless that would overlap the lens and lights, which end near x +
        // 90; with w = 700 the centred start is x + 41, so x + 105 wins.
        int startX = Math.max(safeLeftMargin, centerPosition);

        for (int i = 0; i < LABEL_KEYS.length; i++) {
            String translatedLabel = GuiLangConfig.getLegacy(LABEL_KEYS[i]);
            renderHardwareButton(c, translatedLabel, ICONS[i], PAGES[i],
                    startX + i * (btnW + gap), y + 7, btnW, btnH, mx, my);
        }
    }

    /**
     * Draws a 10x8 light with clipped corners: a dark outline from two overlapping rectangles, the
     * colour fill inset by 1 px, and a translucent white glint.
     */
    private void drawMiniLight(net.minecraft.class_332 c, int x, int y, int color) {
        c.method_25294(x + 1, y, x + 9, y + 8, ShellScreen.pa(255, 20, 20, 20));
        c.method_25294(x, y + 1, x + 10, y + 7, ShellScreen.pa(255, 20, 20, 20));
        c.method_25294(x + 1, y + 1, x + 9, y + 7, color);
        c.method_25294(x + 2, y + 2, x + 5, y + 4, ShellScreen.pa(180, 255, 255, 255));
    }

    private void renderHardwareButton(net.minecraft.class_332 c, String label, String iconName, ShellScreen.Page p,
            int x, int y, int w, int h, int mx, int my) {
        boolean active = parent.getCurrentPageType() == p;
        // An active button never shows the hover state.
        boolean hovered = !active && over(mx, my, x, y, w, h);

        int base = active ? ShellScreen.pa(255, 30, 45, 60) : (hovered ? ShellScreen.pa(255, 60, 75, 90) : ShellScreen.pa(255, 40, 50, 65));
        int light = active ? ShellScreen.pa(255, 10, 20, 30) : ShellScreen.pa(255, 80, 95, 110);
        // Light and dark edge colours swap when active, so the bevel reads as pressed in.
        int dark = active ? ShellScreen.pa(255, 80, 95, 110) : ShellScreen.pa(255, 15, 20, 25);

        if (ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255)) {
            base = active ? ShellScreen.pa(255, 220, 220, 220) : (hovered ? ShellScreen.pa(255, 240, 240, 240) : ShellScreen.pa(255, 255, 255, 255));
            light = active ? ShellScreen.pa(255, 180, 180, 180) : ShellScreen.pa(255, 220, 220, 220);
            dark = active ? ShellScreen.pa(255, 255, 255, 255) : ShellScreen.pa(255, 160, 160, 160);
        }

        c.method_25294(x + 2, y, x + w - 2, y + h, base);
        c.method_25294(x, y + 2, x + w, y + h - 2, base);

        c.method_25294(x + 2, y, x + w - 2, y + 1, light);
        c.method_25294(x, y + 2, x + 1, y + h - 2, light);
        c.method_25294(x + 1, y + 1, x + 2, y + 2, light);

        c.method_25294(x + 2, y + h - 1, x + w - 2, y + h, dark);
        c.method_25294(x + w - 1, y + 2, x + w, y + h - 2, dark);
        c.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, dark);

        if (active) {
            c.method_25294(x + w / 2 - 12, y + h - 4, x + w / 2 + 12, y + h - 2, ShellScreen.A_PUR);
            c.method_25294(x + w / 2 - 6, y + h - 3, x + w / 2 + 6, y + h - 2, ShellScreen.T_W);
        }

        // --- RENDERIZAÇÃO DOS ÍCONES ---
        net.minecraft.class_2960 iconId = net.minecraft.class_2960.method_60655("cobblemon_battlehub",
                "textures/gui/" + iconName + ".png");

        // Tints the icon texture by state; the alternate palette below overrides this with darker
        // tints.
        if (active) {
            c.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (hovered) {
            c.method_51422(0.85f, 0.85f, 0.85f, 1.0f);
        } else {
            c.method_51422(0.55f, 0.55f, 0.55f, 1.0f);
        }

        if (ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255)) {
            if (active)
                c.method_51422(0.2f, 0.2f, 0.2f, 1.0f);
            else if (hovered)
                c.method_51422(0.4f, 0.4f, 0.4f, 1.0f);
            else
                c.method_51422(0.6f, 0.6f, 0.6f, 1.0f);
        }

        c.method_25290(iconId, x + w / 2 - 8, y + 4, 0, 0, 16, 16, 16, 16);
        // Resets the tint to full so later drawing is not tinted by the icon's colour.
        c.method_51422(1.0f, 1.0f, 1.0f, 1.0f);

        int textColor = active ? ShellScreen.T_W : (hovered ? ShellScreen.T_W : ShellScreen.pa(255, 180, 180, 180));
        if (ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255)) {
            textColor = active ? ShellScreen.pa(255, 20, 20, 20)
                    : (hovered ? ShellScreen.pa(255, 60, 60, 60) : ShellScreen.pa(255, 120, 120, 120));
        }

        float scale = 0.55f;
        c.method_51448().method_22903();
        // The label is drawn at scale 0.55 * 1.25 = 0.6875, and its width is measured at that
        // scale so the translation centres it under the icon.
        float textW = net.minecraft.class_310.method_1551().field_1772.method_1727(label) * scale * 1.25f;
        c.method_51448().method_46416(x + w / 2f - textW / 2f, y + 23, 0);
        c.method_51448().method_22905(scale * 1.25f, scale * 1.25f, 1f);

        // Inactive labels get a translucent dark copy 1 px lower as a drop shadow.
        if (!active) {
            c.method_51433(net.minecraft.class_310.method_1551().field_1772, label, 0, 1, ShellScreen.pa(180, 0, 0, 0),
                    false);
        }
        c.method_51433(net.minecraft.class_310.method_1551().field_1772, label, 0, 0, textColor, active);
        c.method_51448().method_22909();

        // --- NOTIFICAÇÃO VISUAL DE TORNEIO NO ÍCONE DA ABA ---
        if (!active && p == ShellScreen.Page.TOURNAMENTS && isTournamentActiveOnClient()) {
            int notifX = x + w - 12;
            int notifY = y - 3;
            // Badge scale oscillates between 0.8 and 1.2, one cycle about every 1257 ms (2π ×
            // 200).
            float pulse = (float) Math.sin(System.currentTimeMillis() / 200.0) * 0.2f + 1.0f;

            c.method_51448().method_22903();
            c.method_51448().method_46416(notifX, notifY, 0);
            c.method_51448().method_22905(pulse, pulse, 1.0f);

            // Drawn around the translated origin so the pulse scales the badge about its centre.
            parent.drawPixelRoundedBox(c, -6, -6, 12, 12, ShellScreen.A_RED, ShellScreen.C_BDR);
            parent.tc(c, "!", 0, -4, ShellScreen.T_W, 1.0f);

            c.method_51448().method_22909();
        }

        // Registers the button's full rectangle every call, named after the page enum, so the
        // parent can map clicks to pages.
        parent.hits.add(new ShellScreen.Hit("page_" + p.name(), x, y, w, h));
    }

    /**
     * Bounds are half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    private boolean over(double mx, double my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    /**
     * A non-empty prep id alone counts as active; otherwise the JSON state is scanned as text for
     * any of three statuses.
     */
    private boolean isTournamentActiveOnClient() {
        if (ClientState.tournamentPrepBlocoId != null
                && !ClientState.tournamentPrepBlocoId.isEmpty()) {
            return true;
        }
        String json = ClientState.multiTournamentStateJson;
        if (json == null || json.isEmpty() || json.equals("[]"))
            return false;

        // Plain substring matching requires exactly this key/value form with no spaces around the
        // colon.
        return json.contains("\"status\":\"REGISTRATION\"") ||
                json.contains("\"status\":\"IN_PROGRESS\"") ||
                json.contains("\"status\":\"SEEDING\"");
    }

    private void playClick() {
        try {
            net.minecraft.class_310.method_1551().method_1483()
                    .method_4873(net.minecraft.class_1109.method_4758(net.minecraft.class_3414.method_47908(
                            net.minecraft.class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {
        }
    }
}

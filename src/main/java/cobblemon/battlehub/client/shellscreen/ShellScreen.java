/*
 * A scaled frame holds one instance of each page and routes ticks, mouse, scroll and key input to
 * the current page after the visitor popup, chat and announcements get their turn. Each frame
 * recomputes the scale gS and origin gL/gT, clears the hits list, then draws frame, page, sidebar,
 * chat, news and popup inside one scaled pose, so every layer draws in design coordinates and
 * records its clickable rectangles in hits. Clicks are divided by gS and tested against those
 * rectangles, and a hit whose id starts with "page_" switches pages. The static palette, set by
 * applyTheme, is shared by every page and component.
 */
package cobblemon.battlehub.client.shellscreen;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.components.AnnouncementsComponent;
import cobblemon.battlehub.client.shellscreen.components.ChatComponent;
import cobblemon.battlehub.client.shellscreen.components.SidebarComponent;
import cobblemon.battlehub.client.shellscreen.pages.HistoryPage;
import cobblemon.battlehub.client.shellscreen.pages.LeaderboardPage;
import cobblemon.battlehub.client.shellscreen.pages.MissionsPage;
import cobblemon.battlehub.client.shellscreen.pages.PlayPage;
import cobblemon.battlehub.client.shellscreen.pages.ProfilePage;
import cobblemon.battlehub.client.shellscreen.pages.ShopPage;
import cobblemon.battlehub.client.shellscreen.pages.SpectatePage;
import cobblemon.battlehub.client.shellscreen.pages.TournamentsPage;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;

/**
 * The BattleHUB interface opened by "/battlehub": a fixed-size frame scaled to fit the window,
 * the current page above a bottom bar of page buttons, the chat and news panels, and the profile
 * popup for another player. Pages and components draw in the frame's unscaled coordinates.
 */
public class ShellScreen extends class_437 {
    /**
     * The text after "page_" in a hit id must equal one of these names, since Page.valueOf turns
     * it into the target page.
     */
    public enum Page { PLAY, TOURNAMENTS, SPECTATE, PROFILE, LEADERBOARD, HISTORY, MISSIONS, SHOP }

    /** A clickable area recorded while drawing; the list is rebuilt every frame. */
    public record Hit(String id, int x, int y, int w, int h) {}

    // Palette; not final because the server's theme replaces it (see applyTheme).
    public static int T_W, T_L, T_DIM, T_MUT;
    /**
     * The four accents are set after the theme branch, so they are the same in both themes.
     */
    public static int A_PUR, A_GREEN, A_GOLD, A_RED;
    public static int C_BASE, C_PANEL, C_CARD, C_CARD2, C_BDR, C_BDR2;
    public static int MAIN_BG_COLOR, MAIN_BORDER_COLOR;

    static {
        // Runs when the class loads, so the palette holds the dark values before any screen is
        // built.
        applyTheme("DEFAULT");
    }

    /** Skins built from the texture data of viewed profiles, kept by UUID; CinematicIntroScreen reads it by name. */
    private static final Map<UUID, class_2960> offlineSkinCache = new HashMap<>();

    /** Design size of the frame; gS scales it to the window. */
    private static final int FRAME_W = 860;
    private static final int FRAME_H = 500;

    /**
     * Filled by the page and components while drawing and cleared at the start of each frame, so
     * clicks are tested against the last frame drawn.
     */
    public final List<Hit> hits = new ArrayList<>();
    /**
     * gS is the scale from design units to window pixels; gL and gT are the frame's top-left
     * corner measured in the scaled space.
     */
    public float gS = 1.0f;
    public int gL, gT;
    public int W = FRAME_W, H = FRAME_H;

    /**
     * All eight pages are put in by the constructor, so pages.get(currentPage) is never null.
     */
    private final Map<Page, AbstractShellPage> pages = new EnumMap<>(Page.class);
    private final SidebarComponent sidebar = new SidebarComponent(this);
    private final ChatComponent chat = new ChatComponent(this);
    private final AnnouncementsComponent announcements = new AnnouncementsComponent(this);
    private Page currentPage = Page.PLAY;
    /**
     * Init runs again on every window resize; this flag keeps the page's onOpen, and the spectate
     * request, to the first opening.
     */
    private boolean pageOpened = false;

    public ShellScreen() {
        super(class_2561.method_43473());
        pages.put(Page.PLAY, new PlayPage(this));
        pages.put(Page.TOURNAMENTS, new TournamentsPage(this));
        pages.put(Page.SPECTATE, new SpectatePage(this));
        pages.put(Page.PROFILE, new ProfilePage(this));
        pages.put(Page.LEADERBOARD, new LeaderboardPage(this));
        pages.put(Page.HISTORY, new HistoryPage(this));
        pages.put(Page.MISSIONS, new MissionsPage(this));
        pages.put(Page.SHOP, new ShopPage(this));
    }

    /** "LIGHT" gives the white palette the components check for; any other theme the dark one. */
    public static void applyTheme(String theme) {
        if ("LIGHT".equalsIgnoreCase(theme)) {
            T_W = pa(255, 25, 28, 36); T_L = pa(255, 55, 60, 72); T_DIM = pa(255, 100, 106, 120); T_MUT = pa(255, 150, 155, 165);
            C_BASE = pa(255, 255, 255, 255); C_PANEL = pa(255, 240, 242, 246); C_CARD = pa(255, 228, 231, 238); C_CARD2 = pa(255, 214, 218, 228);
            C_BDR = pa(255, 190, 195, 206); C_BDR2 = pa(255, 160, 166, 180);
            MAIN_BG_COLOR = pa(255, 225, 228, 235); MAIN_BORDER_COLOR = pa(255, 180, 186, 198);
        } else {
            T_W = pa(255, 255, 255, 255); T_L = pa(255, 215, 220, 232); T_DIM = pa(255, 150, 156, 172); T_MUT = pa(255, 100, 105, 120);
            C_BASE = pa(255, 14, 16, 23); C_PANEL = pa(255, 19, 22, 31); C_CARD = pa(255, 28, 32, 44); C_CARD2 = pa(255, 38, 43, 58);
            C_BDR = pa(255, 52, 58, 76); C_BDR2 = pa(255, 78, 86, 110);
            MAIN_BG_COLOR = pa(255, 24, 28, 38); MAIN_BORDER_COLOR = pa(255, 10, 12, 18);
        }
        A_PUR = pa(255, 170, 95, 255); A_GREEN = pa(255, 60, 215, 120); A_GOLD = pa(255, 255, 195, 50); A_RED = pa(255, 240, 70, 70);
    }

    /** Packs alpha, red, green and blue (0-255 each) into one ARGB colour. */
    public static int pa(int a, int r, int g, int b) {
        // Each part is masked to 8 bits, so out-of-range values wrap; e.g. pa(255, 14, 16, 23)
        // gives 0xFF0E1017.
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    @Override
    protected void method_25426() {
        layout();
        // Runs on every init, including after a resize.
        chat.init(0, 0, 0);
        if (!pageOpened) {
            pageOpened = true;
            openPage(currentPage);
        }
    }

    @Override
    public boolean method_25421() {
        // False keeps the game running while the screen is open.
        return false;
    }

    public Page getCurrentPageType() { return currentPage; }
    public ChatComponent getChat() { return chat; }
    public AnnouncementsComponent getAnnouncements() { return announcements; }

    private void openPage(Page page) {
        // Set before onOpen, so the page sees itself as current while opening.
        currentPage = page;
        pages.get(page).onOpen();
        // The spectate list is only sent on request, so it is fetched each time the page opens.
        if (page == Page.SPECTATE) ClientPlayNetworking.send(new RequestActiveBattlesPacket());
    }

    /**
     * Fits the frame into the window (never above its design size) and centres it in the scaled
     * space, where gL/gT are measured.
     */
    private void layout() {
        // The 20 extra units give a margin; e.g. a 440 x 260 window gives min(440 / 880, 260 /
        // 520) = 0.5, so gS = 0.5.
        gS = Math.min(1.0f, Math.min(field_22789 / (float) (FRAME_W + 20), field_22790 / (float) (FRAME_H + 20)));
        // Same example: 440 / 0.5 = 880 scaled units, (880 - 860) / 2 = 10, so gL = 10 and
        // likewise gT = 10.
        gL = (int) ((field_22789 / gS - W) / 2);
        gT = (int) ((field_22790 / gS - H) / 2);
    }

    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        // The background is drawn before the pose is scaled, so it covers the whole window.
        method_25420(c, mouseX, mouseY, delta);
        // Repeated every frame, so a size change applies even before init runs again.
        layout();
        hits.clear();
        // Mouse position in design units, matching what the layers draw in.
        int mx = (int) (mouseX / gS), my = (int) (mouseY / gS);
        // While the popup is open the layers below must not react to the cursor.
        boolean popup = ClientState.getViewingProfile() != null;
        // -1 puts the cursor outside every rectangle, so no layer below the popup shows hover.
        int pmx = popup ? -1 : mx, pmy = popup ? -1 : my;

        c.method_51448().method_22903();
        // Everything up to the matching pop at the end of this method is drawn in design units.
        c.method_51448().method_22905(gS, gS, 1f);
        drawPixelRoundedBox(c, gL, gT, W, H - 47, C_BASE, MAIN_BORDER_COLOR);

        AbstractShellPage page = pages.get(currentPage);
        // Pages rebuild this same rectangle from gL/gT/W/H for hit-testing; keep both in step.
        page.render(c, pmx, pmy, delta, gL + 10, gT + 20, W - 20, H - 65);
        // The Profile page only records the hovered Elo badge; the shell draws the tier tooltip
        // for it.
        if (page instanceof ProfilePage profile && profile.hoveredEloFid != null) {
            drawCustomTooltip(c, tierTooltip(), profile.hoveredEloX, profile.hoveredEloY);
        }

        sidebar.render(c, pmx, pmy, delta);
        chat.render(c, pmx, pmy, delta, gL, gT, W, H - 50);
        announcements.render(c, pmx, pmy, delta, gL, gT, W, H - 50);
        // The popup alone gets the real cursor position.
        if (popup) renderVisitorPopup(c, mx, my, ClientState.getViewingProfile());
        c.method_51448().method_22909();
    }

    /** The Elo bands of the rank tiers, shown over a ranked badge of the Profile page. */
    private List<class_2561> tierTooltip() {
        // Listed from the top tier down: i = 0 gives master at 2800+, i = 7 gives poke at 2800 - 7
        // * 400 = 0+.
        String[] tiers = {"master", "cherish", "luxury", "quick", "ultra", "great", "premier", "poke"};
        List<class_2561> lines = new ArrayList<>();
        for (int i = 0; i < tiers.length; i++) {
            lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.profile.tier." + tiers[i]) + "  " + (2800 - i * 400) + "+"));
        }
        return lines;
    }

    @Override
    public void method_25393() {
        // Only the current page ticks; hidden pages keep their state but do not advance.
        pages.get(currentPage).tick();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Integer design coordinates for the shell's own tests; the page later gets the unrounded
        // quotient.
        int mx = (int) (mouseX / gS), my = (int) (mouseY / gS);
        if (ClientState.getViewingProfile() != null) {
            // Any click on the close button or outside the popup closes it; nothing below reacts.
            if (button == 0 && (over(mx, my, popupX() + POPUP_W - 20, popupY() + 6, 14, 14)
                    || !over(mx, my, popupX(), popupY(), POPUP_W, POPUP_H))) {
                playClick();
                ClientState.clearViewingProfile();
            }
            // Every click is consumed while the popup is open, whether or not it closed it.
            return true;
        }
        // Chat and announcements get clicks before the page tabs and the page.
        if (chat.mouseClicked(mx, my, button) || announcements.mouseClicked(mx, my, button)) return true;
        if (button == 0) {
            for (Hit hit : hits) {
                if (hit.id().startsWith("page_") && over(mx, my, hit.x(), hit.y(), hit.w(), hit.h())) {
                    // substring(5) removes the "page_" prefix, leaving the Page name.
                    Page target = Page.valueOf(hit.id().substring(5));
                    if (target != currentPage) {
                        playClick();
                        openPage(target);
                    }
                    // A click on the tab already open is consumed without reopening the page.
                    return true;
                }
            }
        }
        return pages.get(currentPage).mouseClicked(mouseX / gS, mouseY / gS, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return pages.get(currentPage).mouseReleased(mouseX / gS, mouseY / gS, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drag distances are scaled too, so pages see movement in design units.
        return pages.get(currentPage).mouseDragged(mouseX / gS, mouseY / gS, button, deltaX / gS, deltaY / gS);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        double mx = mouseX / gS, my = mouseY / gS;
        // Scrolling is swallowed while the popup is open.
        if (ClientState.getViewingProfile() != null) return true;
        if (chat.mouseScrolled(mx, my, horizontal, vertical) || announcements.mouseScrolled(mx, my, horizontal, vertical)) return true;
        return pages.get(currentPage).mouseScrolled(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the popup first, and only then the screen.
        if (ClientState.getViewingProfile() != null) {
            // 256 is the GLFW code for Escape; any other key is also consumed while the popup is
            // open.
            if (keyCode == 256) ClientState.clearViewingProfile();
            return true;
        }
        if (chat.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (pages.get(currentPage).keyPressed(keyCode, scanCode, modifiers)) return true;
        // Reached only when chat and page both pass, so Escape can close the screen here.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (chat.charTyped(chr, modifiers)) return true;
        return pages.get(currentPage).charTyped(chr, modifiers);
    }

    // ─── Visitor popup ───
    private static final int POPUP_W = 320;
    private static final int POPUP_H = 200;

    private int popupX() { return gL + (W - POPUP_W) / 2; }
    /**
     * Centred in the area above the bottom 50 units of the frame, the same height the chat and
     * news layers get.
     */
    private int popupY() { return gT + (H - 50 - POPUP_H) / 2; }

    private void renderVisitorPopup(class_332 c, int mx, int my, RespondUserProfilePacket p) {
        c.method_51448().method_22903();
        // Pushed to z 600, above the tooltip layer at 500, with a 170-alpha black veil over the
        // whole frame.
        c.method_51448().method_46416(0, 0, 600);
        c.method_25294(gL, gT, gL + W, gT + H, pa(170, 0, 0, 0));
        int x = popupX(), y = popupY();
        drawPixelRoundedBox(c, x, y, POPUP_W, POPUP_H, C_PANEL, A_PUR);
        drawTopRoundedBox(c, x, y, POPUP_W, 26, C_CARD, A_PUR);
        // A blank name shows the localised unknown-player label.
        String name = p.playerName().isBlank()
                ? GuiLangConfig.getLegacy("gui.profile.visitor.unknown") : p.playerName();
        tc(c, GuiLangConfig.getLegacy("gui.profile.visitor.title", name), x + POPUP_W / 2, y + 9, T_W, 0.8f);
        boolean closeHov = over(mx, my, x + POPUP_W - 20, y + 6, 14, 14);
        drawPixelRoundedBox(c, x + POPUP_W - 20, y + 6, 14, 14, closeHov ? A_RED : C_CARD2, C_BDR);
        tc(c, "x", x + POPUP_W - 13, y + 9, T_W, 0.8f);

        drawPixelRoundedBox(c, x + 13, y + 38, 52, 52, C_BASE, A_PUR);
        drawHead(c, x + 15, y + 40, 48, p);
        String fav = p.favoritePokemon().isBlank()
                ? GuiLangConfig.get("gui.profile.favorite.none") : p.favoritePokemon();
        t(c, GuiLangConfig.getLegacy("gui.profile.favorite", fav), x + 78, y + 40, A_GOLD, 0.7f);
        int wins = 0, losses = 0;
        // Matches and wins count only ranked games, summed over all ranked ladders in the profile.
        for (RankedLadderSnapshot s : p.rankedLadderSnapshots()) { wins += s.rankedWins(); losses += s.rankedLosses(); }
        String[] labels = {GuiLangConfig.getLegacy("gui.profile.stats.matches"), GuiLangConfig.getLegacy("gui.profile.stats.wins"),
                GuiLangConfig.getLegacy("gui.profile.badge.honor"), GuiLangConfig.getLegacy("gui.profile.stats.quits")};
        String[] values = {"" + (wins + losses), "" + wins, p.honorScore() + "%", "" + p.totalLifetimeQuits()};
        for (int i = 0; i < labels.length; i++) {
            // Four 54-wide boxes at a 58 stride: the last ends at x + 78 + 3 * 58 + 54 = x + 306,
            // inside the 320-wide popup.
            int bx = x + 78 + i * 58;
            drawPixelRoundedBox(c, bx, y + 56, 54, 34, C_CARD2, C_BDR2);
            tc(c, values[i], bx + 27, y + 62, T_W, 0.9f);
            tc(c, labels[i], bx + 27, y + 78, T_DIM, 0.5f);
        }

        t(c, GuiLangConfig.getLegacy("gui.profile.section.ranked"), x + 15, y + 104, T_W, 0.7f);
        String[] fids = {"singles", "doubles", "triples"};
        for (int i = 0; i < fids.length; i++) {
            // bw = 280 / 3 = 93, so three cards with 5-unit gaps span 289 units from x + 15.
            int bw = (POPUP_W - 40) / 3, bx = x + 15 + i * (bw + 5), by = y + 120;
            // A format with no matching ladder shows zeros in its card.
            RankedLadderSnapshot s = snapshotFor(p.rankedLadderSnapshots(), fids[i]);
            drawPixelRoundedBox(c, bx, by, bw, 64, C_CARD, C_BDR);
            tc(c, GuiLangConfig.getLegacy("gui.profile.format." + fids[i]), bx + bw / 2, by + 7, T_DIM, 0.6f);
            tc(c, "" + (s != null ? s.rankedRating() : 0), bx + bw / 2, by + 22, T_W, 1.1f);
            tc(c, (s != null ? s.rankedWins() : 0) + " - " + (s != null ? s.rankedLosses() : 0), bx + bw / 2, by + 40, T_DIM, 0.6f);
            tc(c, GuiLangConfig.getLegacy("gui.profile.card.streak", s != null ? s.rankedStreak() : 0), bx + bw / 2, by + 50, T_DIM, 0.55f);
        }
        c.method_51448().method_22909();
    }

    /** Same matching as the Profile page: the exact "<fid>_ranked" id, else the first id containing fid. */
    private static RankedLadderSnapshot snapshotFor(List<RankedLadderSnapshot> snapshots, String fid) {
        RankedLadderSnapshot partial = null;
        for (RankedLadderSnapshot s : snapshots) {
            String id = s.ladderId().toLowerCase(Locale.ROOT);
            if (id.equals(fid + "_ranked")) return s;
            if (partial == null && id.contains(fid)) partial = s;
        }
        return partial;
    }

    /** The player's face: an online tab entry's skin, else one built from the profile's texture data, else the default. */
    private void drawHead(class_332 c, int x, int y, int size, RespondUserProfilePacket p) {
        class_310 client = class_310.method_1551();
        class_2960 skin = null;
        // A player on the connection's player list gives that entry's skin texture.
        if (client.method_1562() != null && client.method_1562().method_2871(p.playerUuid()) != null) {
            skin = client.method_1562().method_2871(p.playerUuid()).method_52810().comp_1626();
        }
        if (skin == null && !p.textureBase64().isEmpty()) {
            // Built once per UUID and kept for the session; later texture data for the same UUID
            // does not replace it.
            skin = offlineSkinCache.computeIfAbsent(p.playerUuid(), uuid -> {
                GameProfile profile = new GameProfile(uuid, p.playerName());
                profile.getProperties().put("textures", new Property("textures", p.textureBase64(), p.signature()));
                return client.method_1582().method_52862(profile).comp_1626();
            });
        }
        // No online entry and no texture data fall back to the default skin.
        if (skin == null) skin = class_1068.method_4649();
        // The 8 x 8 face is scaled to the requested size; e.g. 48 gives a factor of 6.
        float s = size / 8.0f;
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(s, s, 1f);
        // In a 64 x 64 skin the face sits at (8, 8) and its hat layer at (40, 8); the second blit
        // lays the hat over the face.
        c.method_25290(skin, 0, 0, 8.0F, 8.0F, 8, 8, 64, 64);
        c.method_25290(skin, 0, 0, 40.0F, 8.0F, 8, 8, 64, 64);
        c.method_51448().method_22909();
    }

    // ─── Drawing helpers shared by pages and components ───

    /** Left-aligned text at scale s; like every caller's width maths, the drawn size is s * 1.25. */
    public void t(class_332 c, String text, int x, int y, int color, float s) {
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0);
        // The extra 1.25 must match tc and the width maths of every caller, or centred and fitted
        // text drifts.
        c.method_51448().method_22905(s * 1.25f, s * 1.25f, 1f);
        c.method_51433(class_310.method_1551().field_1772, text, 0, 0, color, false);
        c.method_51448().method_22909();
    }

    /** Text centred on cx at scale s (drawn at s * 1.25, as in t). */
    public void tc(class_332 c, String text, int cx, int y, int color, float s) {
        // Width in design units; e.g. 40 px of text at s = 0.8 is 40 units, so centred on 100 it
        // starts at 80.
        float width = class_310.method_1551().field_1772.method_1727(text) * s * 1.25f;
        t(c, text, Math.round(cx - width / 2f), y, color, s);
    }

    public void drawBorder(class_332 c, int x, int y, int w, int h, int thickness, int color) {
        c.method_25294(x, y, x + w, y + thickness, color);
        c.method_25294(x, y + h - thickness, x + w, y + h, color);
        c.method_25294(x, y + thickness, x + thickness, y + h - thickness, color);
        c.method_25294(x + w - thickness, y + thickness, x + w, y + h - thickness, color);
    }

    public void card(class_332 c, int x, int y, int w, int h) {
        drawPixelRoundedBox(c, x, y, w, h, C_CARD, C_BDR);
    }

    /** A box with a 1 px border and corners cut by one pixel. */
    public void drawPixelRoundedBox(class_332 c, int x, int y, int w, int h, int bg, int border) {
        // The top part is drawn 2 units short, then the bottom 2 rows add the cut corners and
        // close the box.
        drawTopRoundedBox(c, x, y, w, h - 2, bg, border);
        c.method_25294(x + 2, y + h - 1, x + w - 2, y + h, border);
        c.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, border);
        c.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, border);
        c.method_25294(x + 2, y + h - 2, x + w - 2, y + h - 1, bg);
    }

    /** Like drawPixelRoundedBox, but only the top corners are cut and the bottom edge is open (tabs). */
    public void drawTopRoundedBox(class_332 c, int x, int y, int w, int h, int bg, int border) {
        c.method_25294(x + 2, y, x + w - 2, y + 1, border);
        c.method_25294(x + 1, y + 1, x + 2, y + 2, border);
        c.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, border);
        c.method_25294(x, y + 2, x + 1, y + h, border);
        c.method_25294(x + w - 1, y + 2, x + w, y + h, border);
        // Three fill rectangles leave the corner pixels empty, which gives the cut look.
        c.method_25294(x + 2, y + 1, x + w - 2, y + h, bg);
        c.method_25294(x + 1, y + 2, x + 2, y + h, bg);
        c.method_25294(x + w - 2, y + 2, x + w - 1, y + h, bg);
    }

    public boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** A tooltip box in the shell palette, kept inside the frame and drawn above everything else. */
    public void drawCustomTooltip(class_332 c, List<class_2561> lines, int x, int y) {
        // Null or empty lines draw nothing.
        if (lines == null || lines.isEmpty()) return;
        var tr = class_310.method_1551().field_1772;
        int w = 0;
        for (class_2561 line : lines) w = Math.max(w, tr.method_27525(line));
        w += 12;
        // 6 units of padding on each side, and 10 units per line plus 8.
        int h = lines.size() * 10 + 8;
        // Kept 4 units inside the frame's right, top and bottom edges; near the right edge the box
        // moves left of the cursor.
        int bx = Math.min(x + 12, gL + W - w - 4), by = Math.max(gT + 4, Math.min(y - 12, gT + H - h - 4));
        c.method_51448().method_22903();
        // z 500 puts the tooltip above the page and the other layers, but below the visitor popup.
        c.method_51448().method_46416(0, 0, 500);
        drawPixelRoundedBox(c, bx, by, w, h, pa(240, 12, 14, 20), A_PUR);
        for (int i = 0; i < lines.size(); i++) {
            c.method_51439(tr, lines.get(i), bx + 6, by + 5 + i * 10, T_W, false);
        }
        c.method_51448().method_22909();
    }

    private void playClick() {
        try {
            // Plays the Cobblemon gui.click sound; any exception while playing is swallowed, so
            // the click still takes effect.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(
                    class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {
        }
    }
}

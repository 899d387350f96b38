/*
 * Renders a scrollable leaderboard for one of three battle formats and turns clicks, drags and
 * wheel input into format switches, scroll changes and profile requests. Each render removes this
 * page's old hit regions from the parent's shared hit list and adds new ones. It also recomputes
 * maxScroll from the entry count and stores the scrollbar geometry in fields. The mouse handlers
 * read those values, so they always act on the most recently drawn frame. Entries are
 * pipe-separated strings from ClientState, parsed per row, and all input is refused while
 * ClientState reports a profile being viewed.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.RequestUserProfilePacket;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Página de Rankings (Leaderboard).
 */
public class LeaderboardPage extends AbstractShellPage {

    /**
     * Selected format key; changed only by clicking a tab, which takes the suffix of the tab's hit
     * id.
     */
    private String lbFmt = "singles";
    /**
     * Scroll offset in pixels, clamped to [0, maxScroll] by render and by every input handler.
     */
    private int lbScr = 0;
    /**
     * Recomputed each render; zero when all rows fit, which hides the scrollbar and makes clicks
     * on it and dragging do nothing.
     */
    private int maxScroll = 0;

    /**
     * Scrollbar geometry is cached by render so mouseClicked and updateScrollFromMouse can
     * hit-test and map the mouse against what was last drawn.
     */
    private boolean isDraggingScrollbar = false;
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public LeaderboardPage(ShellScreen parent) {
        super(parent);
    }

    @Override
    public void onOpen() {
        // Resets scroll and drag state but keeps lbFmt, so the chosen format survives reopening
        // the page.
        this.lbScr = 0;
        this.isDraggingScrollbar = false;
    }

    /**
     * Converts a GUI rectangle into framebuffer pixels for the scissor test by transforming both
     * corners through the current pose matrix and multiplying by the window scale factor. Y is
     * flipped because scissor coordinates start at the bottom edge: with identity matrix, scale 2,
     * y=100, height 50 and window height 720, screenY = 720 - 300 = 420 and screenH = 100.
     * Negative results are clamped to 0.
     */
    private void enablePerfectScissor(class_332 context, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f matrix = context.method_51448().method_23760().method_23761();

        Vector4f start = new Vector4f(x, y, 0, 1).mul(matrix);
        Vector4f end = new Vector4f(x + width, y + height, 0, 1).mul(matrix);

        int screenX = (int) Math.round(start.x() * scale);
        int screenY = (int) Math.round(client.method_22683().method_4506() - (end.y() * scale));
        int screenW = (int) Math.round((end.x() - start.x()) * scale);
        int screenH = (int) Math.round((end.y() - start.y()) * scale);

        RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta, int startX, int startY, int width, int height) {
        // Old tab and profile-button regions must go before new ones are added, otherwise rows
        // that scrolled away or belong to another format would stay clickable; hits with other
        // prefixes are left alone.
        parent.hits.removeIf(hit -> hit.id().startsWith("view_profile_") || hit.id().startsWith("lb_fmt_"));

        // Trava botões se o popup estiver aberto
        boolean isPopupOpen = ClientState.getViewingProfile() != null;

        // Small gold glyph drawn from six one-pixel-wide or one-pixel-tall rectangles to the left
        // of the title.
        int crX = startX + 8, crY = startY + 10;
        context.method_25294(crX, crY + 2, crX + 1, crY + 8, ShellScreen.A_GOLD);
        context.method_25294(crX + 1, crY + 8, crX + 9, crY + 9, ShellScreen.A_GOLD);
        context.method_25294(crX + 9, crY + 2, crX + 10, crY + 8, ShellScreen.A_GOLD);
        context.method_25294(crX + 2, crY + 4, crX + 3, crY + 8, ShellScreen.A_GOLD);
        context.method_25294(crX + 4, crY + 1, crX + 5, crY + 8, ShellScreen.A_GOLD);
        context.method_25294(crX + 7, crY + 4, crX + 8, crY + 8, ShellScreen.A_GOLD);

        t(context, GuiLangConfig.getLegacy("gui.leaderboard.title"), startX + 22, startY + 10, ShellScreen.T_W, 1.0f);
        t(context, GuiLangConfig.getLegacy("gui.leaderboard.subtitle", ClientState.getCurrentSeasonName()), startX + 22, startY + 25, ShellScreen.T_DIM, 0.7f);

        String[] formatos = {"singles", "doubles", "triples"};
        String[] titulos = {GuiLangConfig.getLegacy("gui.leaderboard.format.singles"), GuiLangConfig.getLegacy("gui.leaderboard.format.doubles"), GuiLangConfig.getLegacy("gui.leaderboard.format.triples")};
        int tx = startX + 8;

        // Tab width is the label's text width times 0.75 times 1.25, plus 20 padding. A 40-pixel
        // label gives tw = round(37.5) = 38 and pw = 58, and the next tab starts 8 pixels further
        // right. Tabs get no hit region while the popup is open.
        for (int i = 0; i < 3; i++) {
            boolean active = formatos[i].equals(lbFmt);
            int tw = Math.round(textRenderer.method_1727(titulos[i]) * 0.75f * 1.25f);
            int pw = tw + 20;

            int bgCol = active ? ShellScreen.pa(80, 0, 255, 255) : ShellScreen.C_CARD;
            int bdrCol = active ? ShellScreen.A_PUR : ShellScreen.C_BDR;
            parent.drawPixelRoundedBox(context, tx, startY + 40, pw, 22, bgCol, bdrCol);

            if (!isPopupOpen) parent.hits.add(new ShellScreen.Hit("lb_fmt_" + formatos[i], tx, startY + 40, pw, 22));
            tc(context, titulos[i], tx + pw / 2, startY + 47, active ? ShellScreen.T_W : ShellScreen.T_DIM, 0.75f);
            tx += pw + 8;
        }

        // The header strip is 30 pixels plus a 1-pixel divider, so rows begin at hdrY + 31 and the
        // list box ends at hdrY + listH.
        int hdrY = startY + 70;
        int listH = height - 90;
        int minY = hdrY + 31;
        int maxY = hdrY + listH;

        parent.drawPixelRoundedBox(context, startX + 8, hdrY, width - 16, listH, ShellScreen.C_BASE, ShellScreen.C_BDR);
        parent.drawTopRoundedBox(context, startX + 8, hdrY, width - 16, 30, ShellScreen.C_CARD, ShellScreen.C_BDR);
        context.method_25294(startX + 8, hdrY + 30, startX + width - 8, hdrY + 31, ShellScreen.C_BDR);

        t(context, GuiLangConfig.getLegacy("gui.leaderboard.header.rank"), startX + 22, hdrY + 10, ShellScreen.T_DIM, 0.7f);
        t(context, GuiLangConfig.getLegacy("gui.leaderboard.header.player"), startX + 70, hdrY + 10, ShellScreen.T_DIM, 0.7f);

        // Posições das colunas de pontos e win rate
        int pCenter = startX + width - 110;
        int wrCenter = startX + width - 45;
        tc(context, GuiLangConfig.getLegacy("gui.leaderboard.header.points"), pCenter, hdrY + 10, ShellScreen.T_DIM, 0.7f);
        tc(context, GuiLangConfig.getLegacy("gui.leaderboard.header.winrate"), wrCenter, hdrY + 10, ShellScreen.T_DIM, 0.7f);

        List<String> entries = getSmartLeaderboardEntries(lbFmt);
        String myName = ClientState.getPlayerName();

        int rowH = 34;
        // Example: 20 entries give 680 pixels of content. With height 400, listH is 310 and the
        // viewable height is 279, so maxScroll is 401.
        int totalContentHeight = entries != null ? entries.size() * rowH : 0;
        int viewableHeight = maxY - minY;

        maxScroll = Math.max(0, totalContentHeight - viewableHeight);
        // Clamping here matters because the entry list can shrink between frames, for example
        // after a format switch, leaving an old offset past the end.
        lbScr = class_3532.method_15340(lbScr, 0, maxScroll);

        int ry = minY - lbScr;

        // Every row is drawn at its scrolled position and the scissor clips the parts outside the
        // list interior.
        enablePerfectScissor(context, startX + 9, minY, width - 18, viewableHeight);

        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                int currentY = ry + (i * rowH);
                // Rows clipped out of view still have coordinates under the mouse, so hover is
                // allowed only for rows that at least partly overlap the visible band.
                boolean isVisibleToMouse = currentY + rowH > minY && currentY < maxY;

                String raw = entries.get(i);
                // Expected layout is name|Elo|wins-losses|uuid|texture|signature; missing fields
                // fall back to defaults, and the word "Elo" is stripped from the second field.
                String[] p = raw.split("\\|");
                String nm = p.length > 0 ? p[0].trim() : raw;
                String els = p.length > 1 ? p[1].replace("Elo", "").trim() : "?";
                String wl = p.length > 2 ? p[2].trim() : "0-0";

                UUID playerUuid = null;
                String skinTex = "";
                String skinSig = "";
                // An unparsable UUID leaves playerUuid null, which sends the head drawing straight
                // to the default skin.
                if (p.length > 3) { try { playerUuid = UUID.fromString(p[3].trim()); } catch (Exception ignored) {} }
                if (p.length > 4) skinTex = p[4].trim();
                if (p.length > 5) skinSig = p[5].trim();

                // A non-numeric Elo becomes 1000 only for tier selection; the raw text is still
                // shown in the points column. Win rate rounds: 7-3 gives 70, 2-1 gives 66.67,
                // which rounds to 67, and 0-0 gives 0.
                int eloVal = pInt(els, 1000);
                String[] wlp = wl.split("-");
                int wv = pInt(wlp.length > 0 ? wlp[0] : "0", 0);
                int lv = pInt(wlp.length > 1 ? wlp[1] : "0", 0);
                int winRate = (wv + lv) == 0 ? 0 : Math.round((wv * 100.0f) / (wv + lv));

                // The local player's row is found by exact name match, not by UUID.
                boolean isMe = nm.equals(myName);
                boolean hov = isVisibleToMouse && !isPopupOpen && mouseX >= startX + 8 && mouseX < startX + width - 8 && mouseY >= currentY && mouseY < currentY + rowH;

                // Own row gets the purple tint, even rows a dark tint and odd rows none; hover
                // replaces the colour except on the own row.
                int bg = isMe ? ShellScreen.pa(100, 0, 220, 255) : (i % 2 == 0 ? ShellScreen.pa(50, 26, 22, 36) : ShellScreen.pa(0,0,0,0));
                if (hov && !isMe) bg = ShellScreen.pa(100, 100, 100, 120);

                context.method_25294(startX + 9, currentY, startX + width - 9, currentY + rowH, bg);
                if (isMe) context.method_25294(startX + 9, currentY, startX + 12, currentY + rowH, ShellScreen.A_PUR);

                t(context, GuiLangConfig.getLegacy("gui.leaderboard.position", i + 1), startX + 20, currentY + 12, ShellScreen.T_DIM, 0.8f);

                int avX = startX + 45; int avY = currentY + 6;
                parent.drawPixelRoundedBox(context, avX - 2, avY - 2, 24, 24, ShellScreen.C_BASE, ShellScreen.C_BDR);

                drawLeaderboardHead(context, avX + 2, avY + 2, 16, playerUuid, nm, skinTex, skinSig);

                t(context, nm, startX + 75, currentY + 8, isMe ? ShellScreen.A_PUR : ShellScreen.T_W, 0.9f);

                // The profile button exists only while hovering another player's row, and its hit
                // id carries the player name for mouseClicked to extract.
                if (hov && !isMe) {
                    int btnX = startX + 180, btnY = currentY + 7;
                    boolean btnHov = mouseX >= btnX && mouseX < btnX + 50 && mouseY >= btnY && mouseY < btnY + 20;
                    parent.drawPixelRoundedBox(context, btnX, btnY, 50, 20, btnHov ? ShellScreen.C_CARD : ShellScreen.C_CARD2, ShellScreen.A_PUR);
                    tc(context, GuiLangConfig.getLegacy("gui.leaderboard.profile_button"), btnX + 25, btnY + 7, ShellScreen.T_W, 0.6f);
                    parent.hits.add(new ShellScreen.Hit("view_profile_" + nm, btnX, btnY, 50, 20));
                }

                t(context, getRankTierName(eloVal), startX + 75, currentY + 20, ShellScreen.T_DIM, 0.65f);
                tc(context, els, pCenter, currentY + 12, ShellScreen.T_W, 0.9f);
                tc(context, winRate + "%", wrCenter, currentY + 12, ShellScreen.T_DIM, 0.8f);
            }
        }

        if (entries == null || entries.isEmpty()) {
            tc(context, GuiLangConfig.getLegacy("gui.leaderboard.empty"), startX + width / 2, startY + 150, ShellScreen.T_DIM, 0.8f);
        }

        // Scissor is turned off before the scrollbar so the bar, which sits over the list edge, is
        // not clipped.
        RenderSystem.disableScissor();

        // DESENHO DA BARRA DE ROLAGEM
        sBarW = 6;
        sBarH = listH - 40;
        sBarX = startX + width - 16;
        sBarY = hdrY + 35;

        // Handle height is proportional to the visible share, with a minimum of 15: sBarH 270 and
        // maxScroll 401 give 72900 / 671 = 108 by integer division.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(context, sBarX, sBarY, sBarW, sBarH, ShellScreen.pa(50, 0, 0, 0), ShellScreen.C_BDR);

            float scrollPercentage = (float) lbScr / maxScroll;
            // Handle offset is the scroll fraction of the free track: lbScr 200 of 401 with track
            // 270 and handle 108 places it about 80 pixels down.
            int handleY = sBarY + (int)(scrollPercentage * (sBarH - sHandleH));
            int handleColor = isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;

            parent.drawPixelRoundedBox(context, sBarX, handleY, sBarW, sHandleH, handleColor, handleColor);
        }
    }

    /**
     * Looks up the exact key, then key + "_ranked", then, for triples only, each alternate key in
     * order; the first non-empty list wins. The result can still be null or empty, which render
     * treats as no rows.
     */
    private List<String> getSmartLeaderboardEntries(String fmt) {
        List<String> entries = ClientState.getLeaderboardEntriesForFormat(fmt);

        if (entries == null || entries.isEmpty()) {
            entries = ClientState.getLeaderboardEntriesForFormat(fmt + "_ranked");
        }

        if ((entries == null || entries.isEmpty()) && fmt.equals("triples")) {
            String[] fallbacks = {"trio_ranked", "trio", "trios", "trios_ranked", "triple", "triple_ranked", "3v3", "3v3_ranked", "triples_ranked"};
            for (String fallback : fallbacks) {
                entries = ClientState.getLeaderboardEntriesForFormat(fallback);
                if (entries != null && !entries.isEmpty()) {
                    break;
                }
            }
        }

        return entries;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (ClientState.getViewingProfile() != null) return false;

            // The grab zone is 4 pixels wider than the bar on each side; a click jumps the scroll
            // to the cursor and starts a drag in one step.
            if (maxScroll > 0 && mouseX >= sBarX - 4 && mouseX <= sBarX + sBarW + 4 && mouseY >= sBarY && mouseY <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }

            // Uses the hits from the last render, and the first matching region consumes the
            // click.
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("lb_fmt_") && parent.over((int) mouseX, (int) mouseY, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    // Switching format also resets scroll so the new list starts at the top.
                    lbFmt = h.id().replace("lb_fmt_", "");
                    lbScr = 0;
                    return true;
                } else if (h.id().startsWith("view_profile_") && parent.over((int) mouseX, (int) mouseY, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    String target = h.id().replace("view_profile_", "");
                    // Clicking one's own name still plays the sound and consumes the click but
                    // sends no request.
                    if (!target.equals(ClientState.getPlayerName())) {
                        ClientPlayNetworking.send(new RequestUserProfilePacket(target));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing always ends a drag and returns false so the release is not consumed.
        if (button == 0) isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar && ClientState.getViewingProfile() == null) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Maps the cursor so the handle's centre follows it. Example: sBarY 100, sBarH 270, handle 108
     * gives a usable track of 162; mouse at 235 gives clickY 81, percentage 0.5, and lbScr 200 for
     * maxScroll 401. The guard skips the division when the handle fills the track.
     */
    private void updateScrollFromMouse(double mouseY) {
        if (sBarH > sHandleH && maxScroll > 0) {
            float usableTrack = sBarH - sHandleH;
            float clickY = (float) (mouseY - sBarY - (sHandleH / 2.0F));
            float percentage = clickY / usableTrack;
            this.lbScr = (int) (percentage * maxScroll);
            this.lbScr = class_3532.method_15340(this.lbScr, 0, maxScroll);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (ClientState.getViewingProfile() != null) return false;
        // Each wheel event moves exactly one row height regardless of magnitude; positive vertical
        // scrolls toward the top. The event is consumed even when there is nothing to scroll.
        lbScr -= (int) (Math.signum(vertical) * 34);
        lbScr = class_3532.method_15340(lbScr, 0, maxScroll);
        return true;
    }

    /**
     * The skin is resolved in order: the connected player list entry for the UUID, then a profile
     * built from the entry's texture and signature, then the default skin. The 8x8 face at (8,8)
     * and the hat layer at (40,8) of the 64x64 skin are drawn scaled to the requested size.
     */
    private void drawLeaderboardHead(class_332 context, int x, int y, int size, UUID uuid, String name, String skinTex, String skinSig) {
        class_2960 skinId = null;

        if (uuid != null && client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(uuid);
            if (entry != null) skinId = entry.method_52810().comp_1626();
        }

        if (skinId == null && uuid != null && skinTex != null && !skinTex.isEmpty()) {
            GameProfile profile = new GameProfile(uuid, name);
            profile.getProperties().put("textures", new Property("textures", skinTex, skinSig));
            skinId = class_310.method_1551().method_1582().method_52862(profile).comp_1626();
        }

        if (skinId == null) skinId = class_1068.method_4649();

        // A size of 16 gives a scale of 2, turning the 8-pixel face into 16 pixels.
        float s = size / 8.0f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(s, s, 1f);
        context.method_25290(skinId, 0, 0, 8.0F, 8.0F, 8, 8, 64, 64);
        context.method_25290(skinId, 0, 0, 40.0F, 8.0F, 8, 8, 64, 64);
        context.method_51448().method_22909();
    }

    /**
     * Any failure, including null input, returns the given default instead of throwing.
     */
    private int pInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

    /**
     * Tiers step every 400 Elo from 400 up to 2800; anything below 400, including negatives, gets
     * the lowest tier.
     */
    private String getRankTierName(int elo) {
        if (elo >= 2800) return GuiLangConfig.getLegacy("gui.profile.tier.master");
        if (elo >= 2400) return GuiLangConfig.getLegacy("gui.profile.tier.cherish");
        if (elo >= 2000) return GuiLangConfig.getLegacy("gui.profile.tier.luxury");
        if (elo >= 1600) return GuiLangConfig.getLegacy("gui.profile.tier.quick");
        if (elo >= 1200) return GuiLangConfig.getLegacy("gui.profile.tier.ultra");
        if (elo >= 800) return GuiLangConfig.getLegacy("gui.profile.tier.great");
        if (elo >= 400) return GuiLangConfig.getLegacy("gui.profile.tier.premier");
        return GuiLangConfig.getLegacy("gui.profile.tier.poke");
    }

    /**
     * Plays the GUI click sound; any exception while playing is swallowed so a click never fails
     * because of audio.
     */
    private void playClick() { try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0F)); } catch (Exception ignored) {} }
}

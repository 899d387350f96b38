/*
 * Draws a scrollable player profile page inside a ShellScreen. It reads aggregated stats, ranked
 * and casual ladder snapshots, and monotype wins from ClientState, then lays out a header card,
 * three ranked format cards, three casual cards and an 18-type mastery grid. Content is drawn at
 * an offset of pScr and clipped by a scissor rectangle. Mouse handlers change pScr through wheel
 * steps or scrollbar dragging, using the scrollbar geometry that render stores in its fields.
 * Because of that, render must run before any input can move the scrollbar.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.RankedLadderSnapshot;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Each page owns its own scroll and tooltip state. Drawing helpers and the hit list come from the
 * parent ShellScreen.
 */
public class ProfilePage extends AbstractShellPage {

    /**
     * pScr is the scroll offset in pixels, bounded by 0 and maxScroll. The scrollbar fields below
     * are rewritten on every render, and the mouse handlers read them.
     */
    private int pScr = 0;
    private int maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    // Tooltip state
    public String hoveredEloFid = null;
    /**
     * Coordinates for the elo tooltip, written only in the same render pass that sets
     * hoveredEloFid. They are public so they can be read after render returns.
     */
    public int hoveredEloX = 0;
    public int hoveredEloY = 0;

    public ProfilePage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Converts a GUI-space rectangle into framebuffer pixels for RenderSystem.enableScissor. It
     * transforms both corners by the current pose matrix and multiplies by the window scale, so
     * clipping still matches the drawn content when that matrix translates or scales.
     */
    private void enablePerfectScissor(class_332 c, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f matrix = c.method_51448().method_23760().method_23761();
        Vector4f start = new Vector4f(x, y, 0, 1.0F).mul(matrix);
        Vector4f end = new Vector4f(x + width, y + height, 0, 1.0F).mul(matrix);
        int screenX = (int) Math.round(start.x() * scale);
        // OpenGL scissor coordinates start at the bottom-left, so the bottom edge is subtracted
        // from the value returned by method_4506 to get the lower Y. Any negative results are
        // raised to 0 before enabling.
        int screenY = (int) Math.round(client.method_22683().method_4506() - end.y() * scale);
        int screenW = (int) Math.round((end.x() - start.x()) * scale);
        int screenH = (int) Math.round((end.y() - start.y()) * scale);
        com.mojang.blaze3d.systems.RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    @Override
    public void render(class_332 c, int mx, int my, float delta, int cx, int cy, int w, int h) {
        // Cleared on every frame, so the tooltip only survives while a ranked icon is hovered
        // during this same pass.
        hoveredEloFid = null;

        int padX = 20;
        int contentW = w - (padX * 2);

        // Fixed content height. The sections below end 565 pixels after the start offset of 25, so
        // 580 leaves a 15 pixel bottom margin; change it whenever a section's height changes. For
        // example, with h = 300, maxScroll is 280.
        int totalH = 580;
        this.maxScroll = Math.max(0, totalH - h);
        this.pScr = class_3532.method_15340(this.pScr, 0, this.maxScroll);

        // All sections are placed relative to currentY, which already has the scroll subtracted.
        // The scissor is enabled before any section is drawn and disabled only after the last one.
        int currentY = cy + 25 - pScr;
        enablePerfectScissor(c, cx, cy, w, h);

        // ─── 1. IDENTIDADE DO JOGADOR E STATUS DE TEMPORADA ───
        int headerH = 100;

        // Card principal
        drawBoundedBox(c, cx + padX, currentY, contentW, headerH, ShellScreen.C_CARD, ShellScreen.C_BDR);

        // Reflexo de vidro (topo)
        c.method_25294(cx + padX + 3, currentY + 2, cx + padX + contentW - 3, currentY + 10, ShellScreen.pa(20, 255, 255, 255));

        // Perfil do Jogador
        int avX = cx + padX + 12;
        int avY = currentY + 15;
        parent.drawPixelRoundedBox(c, avX - 3, avY - 3, 76, 76, ShellScreen.C_BASE, ShellScreen.A_PUR);
        drawPlayerHead(c, avX, avY, 70);

        int eloMax = ClientState.getRankedRating();
        drawRankBadge(c, avX + 60, avY + 60, 12, getRankTierName(eloMax));

        int infoX = avX + 85;
        String playerName = ClientState.getPlayerName();
        t(c, playerName, infoX, currentY + 20, ShellScreen.T_W, 1.2f);

        // Widths are measured unscaled and then multiplied by the same factor passed with each
        // string, times 1.25, so the favorite box starts 12 pixels after the scaled name.
        int nameW = (int)(textRenderer.method_1727(playerName) * 1.2f * 1.25f);
        String fav = ClientState.getFavoritePokemon();
        int favW = (int)(textRenderer.method_1727("★ " + fav) * 0.7f * 1.25f);

        int favX = infoX + nameW + 12;
        drawBoundedBox(c, favX, currentY + 18, favW + 10, 16, ShellScreen.pa(60, 0, 0, 0), ShellScreen.A_GOLD);
        t(c, GuiLangConfig.getLegacy("gui.profile.favorite", fav), favX + 5, currentY + 22, ShellScreen.A_GOLD, 0.7f);

        // Exibe a Elo Máxima Alcançada
        String tierNameMax = getRankTierName(eloMax);
        t(c, GuiLangConfig.getLegacy("gui.profile.max_elo", eloMax, tierNameMax), infoX, currentY + 40, ShellScreen.A_PUR, 0.8f);

        // Badges Técnicos (Lado Direito)
        int badgeX = cx + padX + contentW - 140;
        drawTechBadge(c, badgeX, currentY + 15, "" + getSeasonDays(), GuiLangConfig.getLegacy("gui.profile.badge.days"));
        drawTechBadge(c, badgeX + 65, currentY + 15, ClientState.getHonorRating() + "%", GuiLangConfig.getLegacy("gui.profile.badge.honor"));

        // Stats Globais Consolidados (Baseados na ClientState agregada)
        int rW = ClientState.getRankedWins();
        int rL = ClientState.getRankedLosses();
        int tot = rW + rL;
        // Rounded percentage that is 0 when there are no games, which avoids dividing by zero. For
        // example, 7 wins and 3 losses give tot 10 and wr 70.
        int wr = tot == 0 ? 0 : Math.round(rW * 100f / tot);
        int quits = ClientState.getTotalLifetimeQuits();

        String[] stLbl = {
                GuiLangConfig.getLegacy("gui.profile.stats.matches"),
                GuiLangConfig.getLegacy("gui.profile.stats.wins"),
                GuiLangConfig.getLegacy("gui.profile.stats.winrate"),
                GuiLangConfig.getLegacy("gui.profile.stats.turns"),
                GuiLangConfig.getLegacy("gui.profile.stats.quits")
        };
        String[] stVal = {
                "" + tot,
                "" + rW,
                wr + "%",
                "" + ClientState.getTurnAverage(),
                "" + quits
        };
        int[] stCol = {ShellScreen.T_W, ShellScreen.A_PUR, ShellScreen.T_W, ShellScreen.T_W, ShellScreen.pa(255, 255, 100, 100)};

        // The 130 pixels reserved on the right leave space for the tech badges. With contentW =
        // 460, each stat box is 66 wide and steps 71 pixels from infoX.
        int stW = (contentW - 130) / 5;
        for (int i = 0; i < 5; i++) {
            int sx = infoX + i * (stW + 5);
            int sy = currentY + 60;
            drawBoundedBox(c, sx, sy, stW, 30, ShellScreen.C_CARD2, ShellScreen.C_BDR2);
            t(c, stLbl[i], sx + 6, sy + 6, ShellScreen.T_DIM, 0.55f);
            t(c, stVal[i], sx + 6, sy + 15, stCol[i], 0.85f);
        }

        currentY += headerH + 20;

        // ─── 2. CARTÕES DE FORMATO RANQUEADO ───
        t(c, GuiLangConfig.getLegacy("gui.profile.section.ranked"), cx + padX, currentY, ShellScreen.T_DIM, 0.75f);
        c.method_25294(cx + padX, currentY + 12, cx + padX + contentW, currentY + 13, ShellScreen.C_BDR);
        currentY += 20;

        // Three equal cards with two 10 pixel gaps; contentW = 460 gives cardW = 146. The casual
        // row below reuses cardW and fids, so both rows line up.
        int cardW = (contentW - 20) / 3;
        String[] fms = {
                GuiLangConfig.getLegacy("gui.profile.format.singles"),
                GuiLangConfig.getLegacy("gui.profile.format.doubles"),
                GuiLangConfig.getLegacy("gui.profile.format.triples")
        };
        String[] fids = {"singles", "doubles", "triples"};

        for (int i = 0; i < 3; i++) {
            // mx, my, cy and h are passed down so each card can decide hover only while the cursor
            // is inside the visible viewport.
            drawPassportRankedCard(c, cx + padX + i * (cardW + 10), currentY, cardW, 140, fms[i], fids[i], mx, my, cy, h);
        }

        currentY += 160;

        // ─── 3. CARTÕES CASUAIS ───
        t(c, GuiLangConfig.getLegacy("gui.profile.section.casual"), cx + padX, currentY, ShellScreen.T_DIM, 0.75f);
        c.method_25294(cx + padX, currentY + 12, cx + padX + contentW, currentY + 13, ShellScreen.C_BDR);
        currentY += 20;

        String[] cFms = {
                GuiLangConfig.getLegacy("gui.profile.format.singles").toUpperCase(Locale.ROOT),
                GuiLangConfig.getLegacy("gui.profile.format.doubles").toUpperCase(Locale.ROOT),
                GuiLangConfig.getLegacy("gui.profile.format.triples").toUpperCase(Locale.ROOT)
        };
        for (int i = 0; i < 3; i++) {
            drawCasualTrackerCard(c, cx + padX + i * (cardW + 10), currentY, cardW, 70, cFms[i], fids[i]);
        }

        currentY += 90;

        // ─── 4. MAESTRIA MONOTYPE (GRADE VISUAL TIPOS) ───
        t(c, GuiLangConfig.getLegacy("gui.profile.section.monotype"), cx + padX, currentY, ShellScreen.T_DIM, 0.75f);
        c.method_25294(cx + padX, currentY + 12, cx + padX + contentW, currentY + 13, ShellScreen.C_BDR);
        currentY += 20;

        drawMonotypeMastery(c, cx + padX, currentY, contentW, 110);

        // ─── FINALIZAÇÃO RENDERING SCROLLBAR E OVERFLOW ───
        RenderSystem.disableScissor();

        sBarW = 6;
        sBarH = h - 20;
        sBarX = cx + w - 10;
        sBarY = cy + 10;
        // Handle height is proportional to the visible share of the content, with a minimum of 15.
        // Example: h = 300 gives sBarH 280 and maxScroll 280, so the handle is 280*280/560 = 140.
        // The inner Math.max guards against a zero divisor.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            c.method_25294(sBarX, sBarY, sBarX + sBarW, sBarY + sBarH, ShellScreen.C_BDR);
            // maxScroll is greater than 0 inside this branch, so the division is defined. With
            // pScr 140 of 280, the handle sits halfway along the 140 pixel free track, at sBarY +
            // 70.
            float scrollPercentage = (float) pScr / maxScroll;
            int handleY = sBarY + (int) (scrollPercentage * (sBarH - sHandleH));
            int handleColor = this.isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;
            c.method_25294(sBarX, handleY, sBarX + sBarW, handleY + sHandleH, handleColor);
        }
    }

    /**
     * Atalho para parent.drawPixelRoundedBox.
     */
    private void drawBoundedBox(class_332 c, int x, int y, int w, int h, int bgCol, int bdrCol) {
        parent.drawPixelRoundedBox(c, x, y, w, h, bgCol, bdrCol);
    }

    // ─── INPUTS E SCROLL ───
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            // The hit zone extends 4 pixels beyond the 6 pixel bar on each side, for easier
            // grabbing. It is inactive when nothing scrolls, because sBarX and the other fields
            // would then describe an undrawn bar.
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                this.isDraggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }
            // A press on any registered hit area only plays the click sound and consumes the
            // event. No other action is taken here.
            for (ShellScreen.Hit h : parent.hits) {
                if (parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Returns false even after ending a drag, so the release can still reach other handlers.
        if (btn == 0) this.isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) {
        if (this.isDraggingScrollbar) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double my) {
        // Skips updating when the handle fills the track or nothing scrolls, which would otherwise
        // divide by zero or yield a meaningless ratio.
        if (sBarH <= sHandleH || maxScroll <= 0) return;
        float usableTrack = sBarH - sHandleH;
        // Centers the handle on the cursor. With sBarH 280 and sHandleH 140, a cursor 140 pixels
        // below sBarY gives clickY 70 and percentage 0.5, so pScr becomes 140 of 280.
        float clickY = (float) (my - sBarY - sHandleH / 2.0f);
        float percentage = clickY / usableTrack;
        this.pScr = (int) (percentage * this.maxScroll);
        this.pScr = class_3532.method_15340(this.pScr, 0, this.maxScroll);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Only the sign of the wheel delta is used, so every event moves exactly 25 pixels
        // regardless of its magnitude. The event is consumed even when maxScroll is 0.
        this.pScr -= (int) (Math.signum(vertical) * 25);
        this.pScr = class_3532.method_15340(this.pScr, 0, this.maxScroll);
        return true;
    }

    // ─── UTILITÁRIOS E VISUALS AUXILIARES ───
    private void drawTechBadge(class_332 c, int x, int y, String val, String label) {
        drawBoundedBox(c, x, y, 55, 35, ShellScreen.C_CARD2, ShellScreen.C_BDR2);
        tc(c, val, x + 27, y + 8, ShellScreen.T_W, 1.1f);
        tc(c, label, x + 27, y + 24, ShellScreen.T_DIM, 0.55f);
    }

    private void drawPassportRankedCard(class_332 c, int x, int y, int w, int h, String fmt, String fid, int mx, int my, int cy, int viewH) {
        drawBoundedBox(c, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(c, fmt.toUpperCase(Locale.ROOT), x + w / 2, y + 10, ShellScreen.T_W, 0.9f);

        // Snapshot do ladder deste formato
        RankedLadderSnapshot snap = getSnapshotForFmt(fid);
        int elo = snap != null ? snap.rankedRating() : 0;
        int wins = snap != null ? snap.rankedWins() : 0;
        int losses = snap != null ? snap.rankedLosses() : 0;
        int games = wins + losses;
        int streak = snap != null ? snap.rankedStreak() : 0;
        int rankPos = snap != null ? snap.playerRank() : 0;

        String tier = getRankTierName(elo);
        int r = 12;
        int iconX = x + w / 2 - r;
        int iconY = y + 25;
        drawRankBadge(c, iconX + r, iconY + r, r, tier);

        // Estado do tooltip ao passar o mouse sobre o ícone
        if (my >= cy && my <= cy + viewH && parent.over(mx, my, iconX, iconY, r * 2, r * 2)) {
            this.hoveredEloFid = fid;
            this.hoveredEloX = mx;
            this.hoveredEloY = my + 10;
        }

        tc(c, "" + elo, x + w / 2, y + 55, ShellScreen.T_W, 1.2f);
        // A "~" appears whenever the ladder has any recorded games, and a dimmed "-" otherwise.
        int trendColor = games > 0 ? ShellScreen.A_GREEN : ShellScreen.T_DIM;
        t(c, games > 0 ? "~" : "-", x + w / 2 + 25, y + 55, trendColor, 1.0f);

        tc(c, tier.toUpperCase(Locale.ROOT), x + w / 2, y + 70, eloTierColor(elo), 0.7f);

        // Partidas e taxa de vitória
        int wr = games == 0 ? 0 : Math.round(wins * 100f / games);
        int gw = w / 2;
        tc(c, GuiLangConfig.getLegacy("gui.profile.card.matches"), x + gw / 2, y + 85, ShellScreen.T_DIM, 0.55f);
        tc(c, GuiLangConfig.getLegacy("gui.profile.card.winrate"), x + gw + gw / 2, y + 85, ShellScreen.T_DIM, 0.55f);
        tc(c, "" + games, x + gw / 2, y + 95, ShellScreen.T_W, 0.8f);
        tc(c, wr + "%", x + gw + gw / 2, y + 95, ShellScreen.A_PUR, 0.8f);

        // Progress bar tracking tier leveling
        int prev = prevTierElo(elo);
        int next = nextTierElo(elo);
        // Progress within the current tier band. For example, elo 1350 gives prev 1200 and next
        // 1600, so progress is 150/400 = 0.375. Above 2800 the band is 2800 to 3500. When next
        // does not exceed prev, the bar shows as full.
        float progTarget = next > prev ? class_3532.method_15363(((float) (elo - prev) / (next - prev)), 0f, 1f) : 1.0f;
        int barY = y + 115;
        tc(c, GuiLangConfig.getLegacy("gui.profile.card.progress", elo, next), x + w / 2, barY - 8, ShellScreen.T_DIM, 0.5f);
        int bww = w - 20;
        c.method_25294(x + 10, barY, x + 10 + bww, barY + 4, ShellScreen.C_BASE);
        // The fill width is truncated, so very small progress draws nothing. The one-pixel
        // highlight is drawn only together with the fill.
        int fl = (int) (bww * progTarget);
        if (fl > 0) {
            c.method_25294(x + 10, barY, x + 10 + fl, barY + 4, eloTierColor(elo));
            c.method_25294(x + 10, barY, x + 10 + fl, barY + 1, ShellScreen.pa(50, 255, 255, 255));
        }
        t(c, rankPos > 0 ? "#" + rankPos : "-", x + w - 35, barY + 8, ShellScreen.A_GOLD, 0.55f);
        // Positive streaks get an explicit "+". Negative values keep their own minus sign, and
        // zero prints as "0".
        String streakStr = streak > 0 ? "+" + streak : String.valueOf(streak);
        t(c, GuiLangConfig.getLegacy("gui.profile.card.streak", streakStr), x + 10, barY + 8, ShellScreen.T_DIM, 0.55f);
    }

    private void drawCasualTrackerCard(class_332 c, int x, int y, int w, int h, String title, String fid) {
        drawBoundedBox(c, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(c, title, x + w / 2, y + 10, ShellScreen.A_PUR, 0.8f);
        int wins = getCasualWinsForFmt(fid);
        tc(c, GuiLangConfig.getLegacy("gui.profile.casual.wins"), x + w / 2, y + 50, ShellScreen.T_DIM, 0.6f);
        tc(c, GuiLangConfig.getLegacy("gui.profile.casual.win_prefix", wins), x + w / 2, y + 25, ShellScreen.A_GREEN, 1.4f);
    }

    /**
     * Grid de Maestria de Tipos - Identifica de forma visual se o jogador já venceu com cada tipo!
     */
    private void drawMonotypeMastery(class_332 c, int x, int y, int w, int h) {
        drawBoundedBox(c, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);

        String[] types = {
                GuiLangConfig.getLegacy("gui.profile.type.normal"),
                GuiLangConfig.getLegacy("gui.profile.type.fire"),
                GuiLangConfig.getLegacy("gui.profile.type.water"),
                GuiLangConfig.getLegacy("gui.profile.type.grass"),
                GuiLangConfig.getLegacy("gui.profile.type.electric"),
                GuiLangConfig.getLegacy("gui.profile.type.ice"),
                GuiLangConfig.getLegacy("gui.profile.type.fighting"),
                GuiLangConfig.getLegacy("gui.profile.type.poison"),
                GuiLangConfig.getLegacy("gui.profile.type.ground"),
                GuiLangConfig.getLegacy("gui.profile.type.flying"),
                GuiLangConfig.getLegacy("gui.profile.type.psychic"),
                GuiLangConfig.getLegacy("gui.profile.type.bug"),
                GuiLangConfig.getLegacy("gui.profile.type.rock"),
                GuiLangConfig.getLegacy("gui.profile.type.ghost"),
                GuiLangConfig.getLegacy("gui.profile.type.dragon"),
                GuiLangConfig.getLegacy("gui.profile.type.dark"),
                GuiLangConfig.getLegacy("gui.profile.type.steel"),
                GuiLangConfig.getLegacy("gui.profile.type.fairy")
        };
        String[] txNames = {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"};

        int[] tCols = {
                ShellScreen.pa(255, 168, 168, 120), ShellScreen.pa(255, 240, 128, 48), ShellScreen.pa(255, 104, 144, 240), ShellScreen.pa(255, 120, 200, 80),
                ShellScreen.pa(255, 248, 208, 48), ShellScreen.pa(255, 152, 216, 216), ShellScreen.pa(255, 192, 48, 40), ShellScreen.pa(255, 160, 64, 160),
                ShellScreen.pa(255, 224, 192, 104), ShellScreen.pa(255, 168, 144, 240), ShellScreen.pa(255, 248, 88, 136), ShellScreen.pa(255, 168, 184, 32),
                ShellScreen.pa(255, 184, 160, 56), ShellScreen.pa(255, 112, 88, 152), ShellScreen.pa(255, 112, 56, 248), ShellScreen.pa(255, 112, 88, 72),
                ShellScreen.pa(255, 184, 184, 208), ShellScreen.pa(255, 238, 153, 172)
        };

        int cols = 9, rows = 2;
        int gw = w / cols;
        int gh = h / rows;

        for (int i = 0; i < 18; i++) {
            // Cell centers in a 9 by 2 grid. Index 10, for example, lands in column 1 of row 1.
            // The -5 lifts the icon to make room for the two label lines below it.
            int cx2 = x + (i % cols) * gw + gw / 2;
            int cy2 = y + (i / cols) * gh + gh / 2 - 5;

            int wins = ClientState.getMonotypeWins(txNames[i]);
            boolean won = wins > 0;
            int bCol = won ? tCols[i] : ShellScreen.pa(80, 40, 40, 50);

            if (won) {
                // The tint keeps the low three bytes of bCol and passes them with 40 as the first
                // argument to pa.
                fillCircle(c, cx2, cy2, 15.0f, ShellScreen.pa(40, (bCol >> 16) & 0xFF, (bCol >> 8) & 0xFF, bCol & 0xFF));
            }

            // The sheet is 288 by 16, which is 18 icons of 16 pixels. Icon i is read at u = i *
            // 16, so types, txNames and tCols must stay in the same order. Locked types are drawn
            // with their color multiplied by 0.3, and the color is reset right after so later
            // drawing is unaffected.
            class_2960 typeIcon = class_2960.method_60655("cobblemon", "textures/gui/types.png");
            c.method_51422(won ? 1.0F : 0.3F, won ? 1.0F : 0.3F, won ? 1.0F : 0.3F, 1.0F);
            c.method_25290(typeIcon, cx2 - 8, cy2 - 8, i * 16, 0, 16, 16, 288, 16);
            c.method_51422(1.0F, 1.0F, 1.0F, 1.0F);

            tc(c, types[i].toUpperCase(Locale.ROOT), cx2, cy2 + 16, won ? ShellScreen.T_DIM : ShellScreen.pa(255, 80, 80, 80), 0.5f);

            if (won) {
                tc(c, GuiLangConfig.getLegacy("gui.profile.monotype.wins", wins), cx2, cy2 + 24, ShellScreen.A_GREEN, 0.6f);
            }
        }
    }

    private int getSeasonDays() {
        long start = ClientState.getCurrentSeasonStartedAtMs();
        // Whole days since the season start, because integer division by 86,400,000 ms truncates.
        // For example, 36 hours gives 1. A start value of 0 or less yields 0.
        return start > 0 ? (int)((System.currentTimeMillis() - start) / 86_400_000L) : 0;
    }

    private void drawPlayerHead(class_332 c, int x, int y, int size) {
        class_2960 skin = class_1068.method_4649();
        // Falls back to the skin from method_4649 when there is no player, no network handler or
        // no matching entry.
        UUID uuid = client.field_1724 != null ? client.field_1724.method_5667() : null;
        if (uuid != null && client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(uuid);
            if (entry != null) skin = entry.method_52810().comp_1626();
        }
        // The 8 pixel skin regions are scaled to the requested size; size 70 gives a factor of
        // 8.75. The region at (40, 8) is drawn over the one at (8, 8) from the 64 by 64 texture.
        float s = size / 8f;
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(s, s, 1);
        c.method_25290(skin, 0, 0, 8, 8, 8, 8, 64, 64);
        c.method_25290(skin, 0, 0, 40, 8, 8, 8, 64, 64);
        c.method_51448().method_22909();
    }

    private void fillCircle(class_332 c, int cx, int cy, float r, int color) {
        int radius = Math.round(r);
        for (int y = -radius; y <= radius; y++) {
            // Each row y spans 2*dx+1 pixels, where dx is the rounded half-chord. With r = 15, row
            // 0 is 31 pixels wide and rows ±15 are 1 pixel wide.
            int dx = (int) Math.round(Math.sqrt(r * r - y * y));
            c.method_25294(cx - dx, cy + y, cx + dx + 1, cy + y + 1, color);
        }
    }

    private void drawRankBadge(class_332 c, int cx, int cy, float r, String tierName) {
        // The tier is matched by lowercase substrings of the displayed name. Any name that
        // contains none of these words, such as one from another language, falls back to
        // poke_ball. The first matching word wins.
        String t = tierName.toLowerCase(Locale.ROOT);
        String pokeball = "poke_ball";
        if (t.contains("premier")) pokeball = "premier_ball";
        else if (t.contains("great")) pokeball = "great_ball";
        else if (t.contains("ultra")) pokeball = "ultra_ball";
        else if (t.contains("quick")) pokeball = "quick_ball";
        else if (t.contains("luxury")) pokeball = "luxury_ball";
        else if (t.contains("cherish")) pokeball = "cherish_ball";
        else if (t.contains("master")) pokeball = "master_ball";

        // The item drawn is scaled so it spans 2.5 times the radius. If the lookup returns null, a
        // gray circle of radius r is drawn instead, using the same row method as fillCircle.
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", pokeball));
        if (item != null) {
            float size = r * 2.5f;
            float scale = size / 16.0f;
            c.method_51448().method_22903();
            c.method_51448().method_46416(cx - size / 2.0f, cy - size / 2.0f, 0);
            c.method_51448().method_22905(scale, scale, 1);
            c.method_51427(new class_1799(item), 0, 0);
            c.method_51448().method_22909();
        } else {
            int radius = Math.round(r);
            for (int y = -radius; y <= radius; y++) {
                int dx = (int) Math.round(Math.sqrt(r * r - y * y));
                c.method_25294(cx - dx, cy + y, cx + dx + 1, cy + y + 1, ShellScreen.pa(255, 100, 100, 100));
            }
        }
    }

    /**
     * An exact "<fid>_ranked" id is preferred over any id that merely contains fid. Within each
     * pass, the first match in list order wins. Returns null when there are no snapshots, so
     * callers show zeros.
     */
    private RankedLadderSnapshot getSnapshotForFmt(String fid) {
        if (ClientState.getRankedSnapshots() != null) {
            String targetId = fid + "_ranked";
            for (RankedLadderSnapshot s : ClientState.getRankedSnapshots()) {
                if (s.ladderId() != null) {
                    String id = s.ladderId().toLowerCase(Locale.ROOT);
                    if (id.equals(targetId)) return s;
                }
            }
            for (RankedLadderSnapshot s : ClientState.getRankedSnapshots()) {
                if (s.ladderId() != null) {
                    String id = s.ladderId().toLowerCase(Locale.ROOT);
                    if (id.contains(fid)) return s;
                }
            }
        }
        return null;
    }

    /**
     * Same two-pass lookup as getSnapshotForFmt, but against "<fid>_casual". Returns 0 when there
     * is no snapshot or no match.
     */
    private int getCasualWinsForFmt(String fid) {
        if (ClientState.getCasualSnapshots() != null) {
            String targetId = fid + "_casual";
            for (CasualLadderSnapshot s : ClientState.getCasualSnapshots()) {
                if (s.formatId() != null) {
                    String id = s.formatId().toLowerCase(Locale.ROOT);
                    if (id.equals(targetId)) return s.casualWins();
                }
            }
            for (CasualLadderSnapshot s : ClientState.getCasualSnapshots()) {
                if (s.formatId() != null && s.formatId().toLowerCase(Locale.ROOT).contains(fid)) {
                    return s.casualWins();
                }
            }
        }
        return 0;
    }

    /**
     * Thresholds step by 400. Exactly 0 and anything below 400 share the lowest tier, and negative
     * values also fall through to it.
     */
    private String getRankTierName(int elo) {
        if (elo == 0) return GuiLangConfig.getLegacy("gui.profile.tier.poke");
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
     * Uses the same bands as getRankTierName. Exactly 0 gets its own gray, while values between 1
     * and 399 and negatives get the fixed color at the end.
     */
    private int eloTierColor(int elo) {
        if (elo == 0) return ShellScreen.pa(255, 100, 100, 100);
        if (elo >= 2800) return ShellScreen.pa(255, 215, 198, 50); // Gold
        if (elo >= 2400) return ShellScreen.pa(255, 215, 165, 28); // Cherish gold
        if (elo >= 2000) return ShellScreen.pa(255, 55, 158, 210);  // Sapphire blue
        if (elo >= 1600) return ShellScreen.pa(255, 65, 175, 192);  // Teal
        if (elo >= 1200) return ShellScreen.pa(255, 182, 140, 14);  // Amber
        if (elo >= 800) return ShellScreen.pa(255, 118, 126, 148);  // Silver
        if (elo >= 400) return ShellScreen.pa(255, 162, 80, 12);   // Bronze
        return 0xFFAAAAAA;
    }

    /**
     * Returns the first threshold above elo, or 3500 at 2800 and beyond. For example, 800 returns
     * 1200, because the comparison is strict.
     */
    private int nextTierElo(int elo) {
        if (elo == 0) return 400;
        final int[] t = {400, 800, 1200, 1600, 2000, 2400, 2800};
        for (final int v : t) if (elo < v) return v;
        return 3500;
    }

    /**
     * Returns the highest threshold at or below elo, or 0. Paired with nextTierElo, 800 forms the
     * band 800 to 1200.
     */
    private int prevTierElo(int elo) {
        if (elo == 0) return 0;
        final int[] t = {2800, 2400, 2000, 1600, 1200, 800, 400};
        for (final int v : t) if (elo >= v) return v;
        return 0;
    }

    private void playClick() {
        try {
            // Any exception from the sound call is swallowed, so a failed sound never interrupts
            // click handling.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0F));
        } catch (Exception ignored) {}
    }
}

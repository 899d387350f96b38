/*
 * Draws a scrollable missions page inside the shell screen that lists daily, weekly and permanent
 * quests from QuestClientState, with reset countdowns, progress bars, reward tags and a hover
 * tooltip. render recomputes the content height and clamps the scroll offset, clips drawing to the
 * page box, and calls drawQuestGroup for each group. drawQuestGroup adds "quest_claim_<id>"
 * rectangles to the parent's shared hit list for visible claimable cards. mouseClicked reads those
 * rectangles back to send a ClaimQuestRewardPacket, so clicks depend on the hits left by the
 * latest render. Scrollbar geometry stored during render is reused by the click and drag handlers.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.QuestClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.QuestEntryPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

public class MissionsPage extends AbstractShellPage {
    /**
     * Scroll offset in pixels; every writer clamps it to 0..maxScroll, and maxScroll is recomputed
     * on each render.
     */
    private int qScr = 0; 
    private int maxScroll = 0;
    /**
     * Reset to null at the start of each render, set by a hovered card, and drawn last so it
     * appears above the scrollbar and cards.
     */
    private List<class_2561> activeTooltip = null;
    private int tooltipX, tooltipY;

    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track and handle geometry written by render and read by the mouse handlers; before
     * the first render all are zero, so updateScrollFromMouse returns early.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public MissionsPage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Converts a GUI-space box into a framebuffer scissor rectangle by transforming both corners
     * with the current pose and multiplying by the GUI scale; negative results are clamped to
     * zero.
     */
    private void enablePerfectScissor(class_332 c, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();

        // Transform the box corners by the current pose so the scissor follows any translation/scale
        org.joml.Matrix4f matrix = c.method_51448().method_23760().method_23761();

        org.joml.Vector4f start = new org.joml.Vector4f(x, y, 0.0f, 1.0f).mul(matrix);
        org.joml.Vector4f end = new org.joml.Vector4f(x + width, y + height, 0.0f, 1.0f).mul(matrix);

        int screenX = (int) Math.round(start.x() * scale);
        // The scissor origin is the bottom-left corner, so y is the bottom edge flipped against
        // method_4506 of the window; with scale 2, a value of 1080 and a bottom edge of 300,
        // screenY is 1080 - 600 = 480.
        int screenY = (int) Math.round((client.method_22683().method_4506()) - (end.y() * scale));
        int screenW = (int) Math.round((end.x() - start.x()) * scale);
        int screenH = (int) Math.round((end.y() - start.y()) * scale);

        com.mojang.blaze3d.systems.RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    @Override
    public void render(class_332 c, int mx, int my, float delta, int cx, int cy, int w, int h) {
        activeTooltip = null;

        // Clear old claim buttons from the hitmap before redrawing
        parent.hits.removeIf(hit -> hit.id().startsWith("quest_claim_"));

        List<QuestEntryPayload> daily = QuestClientState.getDailyQuests();
        List<QuestEntryPayload> weekly = QuestClientState.getWeeklyQuests();
        List<QuestEntryPayload> permanent = QuestClientState.getPermanentQuests();

        int padX = 20;
        int contentW = w - (padX * 2);

        // --- CALCULATE TOTAL CANVAS HEIGHT ---
        int totalH = 60;
        // Height estimate: 60 for the title, then per group 55 per card (48 card plus 6 gap) or 30
        // when empty, plus header space; with 3 daily, 0 weekly and 2 permanent quests that is 60
        // + 205 + 70 + 140 = 475, so h = 300 gives maxScroll 175.
        totalH += (daily.isEmpty() ? 30 : daily.size() * 55) + 40;     // 55px per card + 40px for group headers
        totalH += (weekly.isEmpty() ? 30 : weekly.size() * 55) + 40;
        totalH += (permanent.isEmpty() ? 30 : permanent.size() * 55) + 30;

        maxScroll = Math.max(0, totalH - h);
        // Clamped every frame because the quest lists can shrink between frames and leave the old
        // offset past the end.
        qScr = class_3532.method_15340(qScr, 0, maxScroll);

        // Content starts shifted up by the scroll offset; rows above cy are hidden by the scissor.
        int currentY = cy + 25 - qScr;

        this.enablePerfectScissor(c, cx, cy, w, h);

        t(c, GuiLangConfig.getLegacy("gui.missions.title"), cx + padX, currentY, ShellScreen.A_PUR, 1.1f);
        currentY += 35;

        // --- TIMERS & DRAWING ---
        long now = System.currentTimeMillis();

        // Reset time is the last refresh plus 24 hours in milliseconds (7 days for weekly); a past
        // deadline formats as the "now" text.
        long dailyRemainingMs = (QuestClientState.lastDailyRefreshMs + 86400000L) - now;
        String dailyTime = formatTimeRemaining(dailyRemainingMs);
        currentY = drawQuestGroup(c, cx + padX, currentY, contentW, GuiLangConfig.getLegacy("gui.missions.group.daily"), dailyTime, daily, mx, my, cy, cy+h);
        currentY += 20;

        long weeklyRemainingMs = (QuestClientState.lastWeeklyRefreshMs + 604800000L) - now;
        String weeklyTime = formatTimeRemaining(weeklyRemainingMs);
        currentY = drawQuestGroup(c, cx + padX, currentY, contentW, GuiLangConfig.getLegacy("gui.missions.group.weekly"), weeklyTime, weekly, mx, my, cy, cy+h);
        currentY += 20;

        // The permanent group has no timer and is the last group, so its returned y is not needed.
        drawQuestGroup(c, cx + padX, currentY, contentW, GuiLangConfig.getLegacy("gui.missions.group.permanent"), null, permanent, mx, my, cy, cy+h);

        com.mojang.blaze3d.systems.RenderSystem.disableScissor();

        // --- DRAW QUEST SCROLLBAR ---
        sBarW = 6;
        sBarH = h - 20;
        sBarX = cx + w - sBarW - 10;
        sBarY = cy + 10;

        // Handle height shrinks as content grows, sBarH² / (sBarH + maxScroll), with a 15 px
        // minimum; sBarH 280 and maxScroll 175 give 78400 / 455 = 172.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));

        // Track and handle are drawn only when content overflows, but the geometry above is still
        // stored for the mouse handlers.
        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(c, sBarX, sBarY, sBarW, sBarH, ShellScreen.pa(50, 0, 0, 0), ShellScreen.C_BDR);
            float scrollPercentage = (float)qScr / maxScroll;
            int handleY = sBarY + (int)(scrollPercentage * (sBarH - sHandleH));
            int handleColor = isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(c, sBarX, handleY, sBarW, sHandleH, handleColor, handleColor);
        }

        if (this.activeTooltip != null) parent.drawCustomTooltip(c, this.activeTooltip, this.tooltipX, this.tooltipY);
    }

    /**
     * Picks the coarsest two units; 90061000 ms is 90061 s, giving d = 1, h = 1, m = 1 and the
     * days-and-hours text.
     */
    private String formatTimeRemaining(long ms) {
        if (ms <= 0) return GuiLangConfig.getLegacy("gui.missions.timer.now");
        long sec = ms / 1000;
        long d = sec / 86400;
        long h = (sec % 86400) / 3600;
        long m = (sec % 86400 % 3600) / 60;

        if (d > 0) return GuiLangConfig.getLegacy("gui.missions.timer.days_hours", d, h);
        if (h > 0) return GuiLangConfig.getLegacy("gui.missions.timer.hours_mins", h, m);
        return GuiLangConfig.getLegacy("gui.missions.timer.mins", m);
    }

    /**
     * Draws one header and its cards starting at y and returns the y below them; clipY and
     * clipMaxY are the page's visible vertical bounds, used to limit hovering and hitboxes.
     */
    private int drawQuestGroup(class_332 c, int x, int y, int w, String label, String timer, List<QuestEntryPayload> quests, int mx, int my, int clipY, int clipMaxY) {
        t(c, label, x + 5, y, ShellScreen.T_DIM, 0.75f);
        if (timer != null) {
            String resetLabel = GuiLangConfig.getLegacy("gui.missions.timer.prefix", timer);
            int tw = this.textRenderer.method_1727(resetLabel);
            t(c, resetLabel, x + w - tw - 5, y, ShellScreen.A_GOLD, 0.7f);
        }
        y += 18;

        if (quests.isEmpty()) {
            t(c, GuiLangConfig.getLegacy("gui.missions.empty"), x + 20, y + 10, ShellScreen.T_MUT, 0.7f);
            // An empty group takes 30 px below the header, which matches the 30 used in render's
            // height estimate.
            return y + 30;
        }

        for (QuestEntryPayload q : quests) {
            int itemH = 48;

            boolean isVisibleToMouse = (y + itemH > clipY && y < clipMaxY);
            // Hover is tested only against the visible slice of the card, so a card partly
            // scrolled out does not react to the mouse outside the page box.
            boolean hov = isVisibleToMouse && mx >= x && mx < x + w && my >= Math.max(y, clipY) && my < Math.min(y + itemH, clipMaxY);

            boolean isClaimable = q.completed() && !q.claimed();
            int bgCol = ShellScreen.C_CARD;

            if (isClaimable) {
                bgCol = hov ? ShellScreen.pa(100, 50, 255, 150) : ShellScreen.pa(60, 50, 255, 150);
            } else if (hov) {
                bgCol = ShellScreen.pa(255, 40, 48, 65);
            }

            // Green border marks only completed quests whose reward is still unclaimed.
            int bdrCol = q.completed() ? (q.claimed() ? ShellScreen.C_BDR : ShellScreen.A_GREEN) : ShellScreen.C_BDR;

            parent.drawPixelRoundedBox(c, x, y, w, itemH, bgCol, bdrCol);

            int checkX = x + 12;
            int checkY = y + 15;
            if (q.completed()) {
                t(c, "✔", checkX + 1, checkY - 1, ShellScreen.A_GREEN, 1.2f);
            } else {
                parent.drawPixelRoundedBox(c, checkX, checkY, 14, 14, ShellScreen.C_BASE, ShellScreen.C_BDR2);
            }

            t(c, q.title(), x + 35, y + 10, ShellScreen.T_W, 0.85f);
            t(c, GuiLangConfig.getLegacy("gui.missions.progress", q.currentProgress(), q.targetAmount()), x + 35, y + 24, ShellScreen.T_DIM, 0.65f);

            int barW = w - 150;
            int barX = x + 35;
            int barY = y + 36;
            parent.drawPixelRoundedBox(c, barX, barY, barW, 6, ShellScreen.C_BASE, ShellScreen.C_BDR);
            // Fill spans the bar minus a 2 px inset on each side; barW 200 and a fraction of 0.5
            // give 98 px.
            int progressWidth = (int) ((barW - 4) * q.progressFraction());
            if (progressWidth > 0) {
                c.method_25294(barX + 2, barY + 2, barX + 2 + progressWidth, barY + 4, ShellScreen.A_PUR);
            }

            String rew = q.rewardDescription();
            // Reward tag is the text width plus 16 px padding, right-aligned 10 px inside the
            // card.
            int rewW = this.textRenderer.method_1727(rew) + 16;
            int rewX = x + w - rewW - 10;
            parent.drawPixelRoundedBox(c, rewX, y + 15, rewW, 18, ShellScreen.pa(100, 255, 180, 0), ShellScreen.A_GOLD);
            tc(c, rew, rewX + (rewW / 2), y + 21, ShellScreen.T_W, 0.6f);

            // Hitbox for claiming
            if (isClaimable && isVisibleToMouse) {
                // Hitbox is cut to the visible slice so clicks outside the page box on a partly
                // hidden card do not claim.
                int hitY = Math.max(y, clipY);
                int hitH = Math.min(y + itemH, clipMaxY) - hitY;
                parent.hits.add(new ShellScreen.Hit("quest_claim_" + q.questId(), x, hitY, w, hitH));
            }

            if (hov) {
                // If several cards were hovered, the last one drawn sets the tooltip; lines are
                // title, description, a blank line and the claim hint.
                this.activeTooltip = List.of(
                        class_2561.method_43470(q.title()).method_27695(class_124.field_1068, class_124.field_1067),
                        class_2561.method_43470(q.description()).method_27692(class_124.field_1080),
                        class_2561.method_43473(),
                        class_2561.method_43470(GuiLangConfig.getLegacy("gui.missions.tooltip.claim")).method_27692(class_124.field_1054)
                );
                // Only a claimable card invites a claim.
                if (!isClaimable) this.activeTooltip = this.activeTooltip.subList(0, 2);
                this.tooltipX = mx; this.tooltipY = my;
            }

            // Each card advances 54 px: 48 for the card and a 6 px gap.
            y += itemH + 6;
        }

        return y;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            // Check Scrollbar Click
            if (maxScroll > 0) {
                // The hit area extends 4 px past each side of the thin track to make it easier to
                // grab.
                if (mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                    isDraggingScrollbar = true;
                    // A press on the track jumps the handle to the mouse right away, then dragging
                    // continues from mouseDragged.
                    updateScrollFromMouse(my);
                    return true;
                }
            }

            // Check Claim Button Click
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("quest_claim_") && parent.over((int)mx, (int)my, h.x(), h.y(), h.w(), h.h())) {
                    this.playClick();
                    // Strips the prefix to recover the quest id that was appended when the hit was
                    // added.
                    String questId = h.id().replace("quest_claim_", "");

                    // FIRE PACKET TO SERVER!
                    ClientPlayNetworking.send(new ClaimQuestRewardPacket(questId));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) { if (btn == 0) isDraggingScrollbar = false; return false; }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) {
        if (isDraggingScrollbar) { updateScrollFromMouse(my); return true; } return false;
    }

    private void updateScrollFromMouse(double my) {
        // Guards the division below; a handle filling the track, or no overflow, leaves the offset
        // unchanged.
        if (sBarH <= sHandleH || maxScroll <= 0) return;
        float usableTrack = sBarH - sHandleH;
        // Centers the handle on the mouse; with usableTrack 108 and my - sBarY = 140, clickY is
        // 140 - 86 = 54, which is 0.5 of the track and gives qScr 87 for maxScroll 175.
        float clickY = (float)(my - sBarY - (sHandleH / 2.0f));
        float percentage = clickY / usableTrack;
        qScr = (int)(percentage * maxScroll);
        if (qScr < 0) qScr = 0; if (qScr > maxScroll) qScr = maxScroll;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        // Uses only the sign of the wheel delta, so each event moves 35 px; a positive v scrolls
        // toward the top.
        this.qScr -= (int)(Math.signum(v) * 35);
        if (this.qScr < 0) this.qScr = 0;
        if (this.qScr > this.maxScroll) this.qScr = this.maxScroll;
        return true;
    }

    /**
     * Sound errors are ignored, and since this runs before the packet is sent, a failed sound
     * still lets the claim go through.
     */
    private void playClick() {
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); }
        catch (Exception ignored) {}
    }
}

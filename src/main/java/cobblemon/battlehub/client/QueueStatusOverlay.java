package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.QueueStatusPacket;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD box for the queue: "searching" with the elapsed time and players in queue while queued, then
 * "match found" with the opponent and the countdown. Visible means queued; the match-found box
 * shows on its own until its countdown ends.
 */
public class QueueStatusOverlay {

    /**
     * Created on first use; every caller shares this one instance.
     */
    private static QueueStatusOverlay instance;

    private static final int WIDTH = 200;
    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;

    private boolean visible = false;
    private boolean rankedQueue = false;
    private String ladderDisplayName = "";
    private String rulesSummary = "";
    private int playersInQueue = 0;
    private long queueStartMs = 0;

    private String matchOpponent = null;
    private long matchStartMs = 0;

    public static QueueStatusOverlay getInstance() {
        if (instance == null) instance = new QueueStatusOverlay();
        return instance;
    }

    /**
     * A status in queue shows the searching box, with the server's queue time as the elapsed
     * time; a status out of queue hides it.
     */
    public void onStatus(QueueStatusPacket packet) {
        // Visibility follows the server: every status either shows the box or hides it.
        visible = packet.inQueue();
        if (!visible) return;
        // The packet has no ranked flag; the ladders label ranked queues "Ranked Queue".
        rankedQueue = packet.queueLabel().toLowerCase(Locale.ROOT).contains("ranked");
        ladderDisplayName = packet.ladderDisplayName();
        rulesSummary = packet.rulesSummary();
        playersInQueue = packet.playersInQueue();
        // The start is back-dated by the server's queue time: 90 s gives a start 90 000 ms ago, so
        // the clock reads 01:30 at once.
        queueStartMs = System.currentTimeMillis() - packet.queueTimeSeconds() * 1000L;
        // A fresh queue status drops any match-found box still counting down.
        matchOpponent = null;
    }

    /** Leaves the queue and shows the match-found box until the countdown runs out. */
    public void onMatchFound(MatchFoundPacket packet) {
        // Hiding the searching box lets the match-found box take its place.
        visible = false;
        matchOpponent = packet.opponentName();
        // Holds the moment the countdown ends: now plus 5 s for a 5-second countdown.
        matchStartMs = System.currentTimeMillis() + packet.countdownSeconds() * 1000L;
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isRankedQueue() { return rankedQueue; }

    /** Starts counting at the join click, before the server has confirmed the queue. */
    public void armElapsedTimer() { queueStartMs = System.currentTimeMillis(); }

    public int getElapsedSeconds() {
        // A start of 0 means the timer was never armed, and it reads 0 s.
        return queueStartMs == 0 ? 0 : (int) ((System.currentTimeMillis() - queueStartMs) / 1000L);
    }

    public void render(class_332 ctx, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();
        // The match-found box expires on its own once the end time passes; no further packet is
        // needed.
        boolean matchFound = matchOpponent != null && now < matchStartMs;
        if (!matchFound && !visible) return;
        class_327 tr = class_310.method_1551().field_1772;
        int x = (screenWidth - WIDTH) / 2;
        int y = 8;
        ctx.method_25294(x, y, x + WIDTH, y + 44, BORDER_WHITE);
        ctx.method_25294(x + 2, y + 2, x + WIDTH - 2, y + 42, matchFound ? LED_GREEN : (rankedQueue ? DEX_RED : LED_CYAN));
        // The dark fill starts 8 px in, leaving a 6 px coloured stripe on the left that marks the
        // state.
        ctx.method_25294(x + 8, y + 2, x + WIDTH - 2, y + 42, DEX_DARK);

        if (matchFound) {
            // Rounds up: 2001 ms left shows 3, so the count reaches 0 only when the time is over.
            int secondsLeft = (int) ((matchStartMs - now + 999) / 1000L);
            ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.queuestatus.match_found"), x + 14, y + 6, BORDER_WHITE);
            ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.queuestatus.vs", matchOpponent), x + 14, y + 18, BORDER_WHITE);
            ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.queuestatus.starting", secondsLeft), x + 14, y + 30, BORDER_WHITE);
            return;
        }
        int secs = getElapsedSeconds();
        // Texts put into another key stay raw MiniMessage, so their tags are parsed with the outer one.
        String kind = GuiLangConfig.get(rankedQueue ? "gui.queuestatus.ranked" : "gui.queuestatus.quick");
        String ladder = ladderDisplayName.isBlank() ? GuiLangConfig.get("gui.queuestatus.default_ladder") : ladderDisplayName;
        String rules = rulesSummary.isBlank() ? GuiLangConfig.getLegacy("gui.queuestatus.default_rules") : rulesSummary;
        ctx.method_25303(tr, GuiLangConfig.getLegacy(rankedQueue ? "gui.queuestatus.searching.ranked" : "gui.queuestatus.searching.casual"), x + 14, y + 6, BORDER_WHITE);
        ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.queuestatus.mode", kind, ladder) + "  " + rules, x + 14, y + 18, BORDER_WHITE);
        // mm:ss; 125 s shows "02:05", and more than 99 minutes widens the minutes field.
        ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.queuestatus.status_time", String.format("%02d:%02d", secs / 60, secs % 60))
                + "  " + GuiLangConfig.getLegacy("gui.queuestatus.queue") + ": " + playersInQueue, x + 14, y + 30, BORDER_WHITE);
    }
}

package cobblemon.battlehub.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

/**
 * Client-side state for arena battle timers and the pending lead-preview transition.
 */
public final class BattleClientState {

    private BattleClientState() {}

    // ── Timer values reported by the server ───────────────────────────────────
    public static int displaySeconds = 30;

    // 3 = timer hidden.
    public static int timerPhase = 3;

    // Last received sync from server (for smooth local interpolation of the timer)
    private static long lastSyncTimeMs = 0;

    // ── Pending LeadPreview transition ────────────────────────────────────────
    // Value is in client ticks (20/sec).
    private static int pendingTransitionTicks = 0;

    // ── Arena battle lifecycle ────────────────────────────────────────────────
    /** True while an arena battle (pre-battle + battle) is active. */
    private static boolean arenaBattleActive = false;

    /** Client time when battle started (for elapsed tracking). */
    private static long battleStartTimeMs = 0;

    // ── Sync from server S2C packet ───────────────────────────────────────────

    /**
     * Call this when the server sends a timer update to the client.
     * A phase of -1 ends the arena battle state.
     * @param seconds The new time to display.
     * @param phase The timer phase.
     */
    public static void syncFromServer(int seconds, int phase) {
        // Phase -1 only ends the arena state; the last seconds and phase stay as they were, so
        // callers must not treat timerPhase alone as a sign that a battle is running.
        if (phase == -1) {
            arenaBattleActive = false;
            pendingTransitionTicks = 0;
            battleStartTimeMs = 0;
            return;
        }
        displaySeconds = seconds;
        timerPhase = phase;
        // The local clock at sync time is the base for getSmoothSeconds, so every accepted sync
        // restarts the local countdown from the server's value.
        lastSyncTimeMs = System.currentTimeMillis();
    }

    /**
     * @return The seconds left, counted down locally since the last sync; 0 while the timer is hidden.
     */
    public static int getSmoothSeconds() {
        if (timerPhase == 3) return 0;
        // Example: a sync of 30 seconds followed by 2.7 s of client time gives 30 - 2 = 28; whole
        // seconds are truncated, and the result is clamped at 0 so it never goes negative.
        long elapsed = System.currentTimeMillis() - lastSyncTimeMs;
        return Math.max(0, displaySeconds - (int)(elapsed / 1000));
    }

    /**
     * Call when the challenge accept handler fires.
     * Starts the pending-transition counter and marks the arena battle active.
     *
     * @param durationTicks  How long the countdown runs, in ticks.
     * @param actionTimer    Unused.
     * @param afkTimer       Unused.
     * @param autopilotTimer Unused.
     */
    public static void markTransitionStarted(int durationTicks, int actionTimer, int afkTimer, int autopilotTimer) {
        // Keep the transition pending at least 40 ticks, or the countdown plus one second.
        pendingTransitionTicks = Math.max(40, durationTicks + 20);
        // Setting phase 3 hides the timer until the server sends a visible phase.
        arenaBattleActive      = true;
        battleStartTimeMs      = System.currentTimeMillis();
        timerPhase = 3;
    }

    /**
     * Marks the arena battle active and keeps at least one second of pending transition.
     */
    public static void forceActivateArenaBattle() {
        arenaBattleActive = true;
        // A start time that is already set is kept, so repeated calls each tick do not reset the
        // elapsed battle time.
        if (battleStartTimeMs == 0) {
            battleStartTimeMs = System.currentTimeMillis();
        }
        // Only raises the counter, never lowers it, so a longer countdown from
        // markTransitionStarted is not cut short.
        pendingTransitionTicks = Math.max(pendingTransitionTicks, 20); // Buffer
    }

    /**
     * Call every client tick.
     * Decrements the pending-transition counter and leaves arena mode once no battle exists
     * and no transition is pending.
     */
    public static void tick() {
        if (pendingTransitionTicks > 0) pendingTransitionTicks--;

        // Once a live battle exists, the pending transition is dropped at once; the battle itself
        // now keeps arena mode alive.
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null && pendingTransitionTicks > 0) {
            pendingTransitionTicks = 0;
        }

        // Transition over without a live battle: leave arena mode.
        if (arenaBattleActive && battle == null && pendingTransitionTicks <= 0) {
            arenaBattleActive = false;
            battleStartTimeMs = 0;
            timerPhase = 3;
        }
    }

    // ── Query ─────────────────────────────────────────────────────────────────

    /** True while the arena battle is active (pre-battle + battle). */
    public static boolean isArenaBattleActive() { return arenaBattleActive; }

    /** Returns the elapsed battle time in ms, or 0 if inactive. */
    public static long getBattleDurationMs() {
        // A start time of 0 means it was never set, so 0 is returned instead of the raw clock
        // value.
        if (arenaBattleActive && battleStartTimeMs != 0) {
            return System.currentTimeMillis() - battleStartTimeMs;
        }
        return 0;
    }

    /** True while the lead-preview transition is still pending. */
    public static boolean hasPendingTransition() { return pendingTransitionTicks > 0; }
}

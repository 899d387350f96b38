/*
 * Keeps the latest quest lists and refresh times from the server in static fields for client code
 * to read. update overwrites every field from one SyncQuestDataPacket, and the getters, isEmpty
 * and getClaimableCount read whatever the last packet held.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;

import java.util.List;

/**
 * Client-side mirror of the player's quest state. Updated when a
 * {@link SyncQuestDataPacket} arrives.
 */
public final class QuestClientState {
    /**
     * These start as empty immutable lists, so the getters, isEmpty and getClaimableCount work
     * before the first sync arrives.
     */
    private static List<QuestEntryPayload> dailyQuests = List.of();
    private static List<QuestEntryPayload> weeklyQuests = List.of();
    private static List<QuestEntryPayload> permanentQuests = List.of();

    public static long lastDailyRefreshMs = 0;
    public static long lastWeeklyRefreshMs = 0;

    private QuestClientState() {}

    /**
     * All five fields are replaced from the one packet, and the lists are kept exactly as the
     * packet returns them.
     */
    public static void update(SyncQuestDataPacket packet) {
        dailyQuests = packet.dailyQuests();
        weeklyQuests = packet.weeklyQuests();
        permanentQuests = packet.permanentQuests();
        lastDailyRefreshMs = packet.lastDailyRefreshMs();
        lastWeeklyRefreshMs = packet.lastWeeklyRefreshMs();
    }

    public static List<QuestEntryPayload> getDailyQuests() { return dailyQuests; }
    public static List<QuestEntryPayload> getWeeklyQuests() { return weeklyQuests; }
    public static List<QuestEntryPayload> getPermanentQuests() { return permanentQuests; }

    public static boolean isEmpty() {
        return dailyQuests.isEmpty() && weeklyQuests.isEmpty() && permanentQuests.isEmpty();
    }

    /**
     * Only quests that are completed but not yet claimed count, across all three lists; two
     * completed daily quests with one already claimed add 1.
     */
    public static int getClaimableCount() {
        int count = 0;
        for (QuestEntryPayload q : dailyQuests) if (q.completed() && !q.claimed()) count++;
        for (QuestEntryPayload q : weeklyQuests) if (q.completed() && !q.claimed()) count++;
        for (QuestEntryPayload q : permanentQuests) if (q.completed() && !q.claimed()) count++;
        return count;
    }
}

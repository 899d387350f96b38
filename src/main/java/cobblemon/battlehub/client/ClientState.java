package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

/**
 * Client-side mirror of what the server sent for the shell screen and its pages. Written by the
 * receivers in CobblemonBattleHUBClient on the client thread, read by the pages while drawing.
 */
public final class ClientState {
    // Camera options chosen in the Play page; they only live for the session.
    public static boolean cinematicEnabled = true;
    public static int cameraStyle = 0;

    public static String duelFeedbackMsg = null;
    public static long duelFeedbackMs = 0L;
    public static String pendingDuelInviter = null;
    public static String pendingDuelLadderId = null;
    public static long pendingDuelTimeoutMs = 0L;

    // The tournament page and the sidebar badge read "[]" as no tournaments, so it never starts null.
    public static String multiTournamentStateJson = "[]";
    public static String multiTournamentBracketJson = null;
    public static String tournamentBracketJson = null;
    public static String tournamentPrepBlocoId = "";
    public static long tournamentPrepDeadlineMs = 0L;

    public static String shopProductsJson = null;
    public static long nextRotationTimeMs = 0L;
    public static String lastShopFeedback = null;
    public static boolean lastShopFeedbackSuccess = false;
    public static int shopFeedbackTimer = 0;

    private static boolean spectating = false;
    private static int playersInQueue = 0;
    private static boolean matchFound = false;
    private static boolean queueRejected = false;
    private static List<ActiveBattlePayload> activeBattles = List.of();
    private static List<ArenaMatchHistoryEntryPayload> recentMatchHistory = List.of();

    private static String currentSeasonName = "";
    private static long currentSeasonStartedAtMs = 0L;
    private static List<RankedLadderSnapshot> rankedSnapshots = List.of();

    /** The player's own profile, and the one shown in the visitor popup (null = popup closed). */
    private static RespondUserProfilePacket ownProfile = null;
    private static RespondUserProfilePacket viewingProfile = null;

    private ClientState() {}

    public static boolean isSpectating() { return spectating; }
    public static void setSpectating(boolean value) { spectating = value; }

    public static int getPlayersInQueue() { return playersInQueue; }
    public static void setPlayersInQueue(int value) { playersInQueue = value; }

    /** Raised by MatchFoundPacket; the Play page reads it once. */
    public static void signalMatchFound() { matchFound = true; }

    /**
     * Reading clears the flag, so one MatchFoundPacket is seen once; a second read returns false
     * until the next packet raises it.
     */
    public static boolean consumeMatchFound() {
        boolean value = matchFound;
        matchFound = false;
        return value;
    }

    /** Raised by QueueErrorPacket; the Play page reads it once to drop its pending join. */
    public static void signalQueueRejection() { queueRejected = true; }

    /**
     * Same one-shot rule as consumeMatchFound: the first read after a QueueErrorPacket returns
     * true, every later read false.
     */
    public static boolean consumeQueueRejection() {
        boolean value = queueRejected;
        queueRejected = false;
        return value;
    }

    /**
     * Drops a pending rejection without reading it, so an error left over from an earlier join
     * cannot cancel the next one.
     */
    public static void clearQueueRejection() { queueRejected = false; }

    /**
     * The player's Cobblemon party as the client holds it, six slots at most; empty slots stay
     * null so the preview keeps their positions.
     */
    public static List<Pokemon> getPartyPreview() {
        List<Pokemon> party = new ArrayList<>();
        for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
            // The check comes before the add, so a storage holding more than six entries still
            // yields exactly six.
            if (party.size() == 6) break;
            party.add(pokemon);
        }
        return party;
    }

    public static List<ActiveBattlePayload> getActiveBattlesList() { return activeBattles; }
    public static void setActiveBattles(List<ActiveBattlePayload> battles) { activeBattles = battles; }

    public static List<ArenaMatchHistoryEntryPayload> getRecentMatchHistory() { return recentMatchHistory; }
    public static void setRecentMatchHistory(List<ArenaMatchHistoryEntryPayload> history) { recentMatchHistory = history; }

    /**
     * All three fields are replaced together from one packet, so the season name, start and
     * ladders always come from the same sync.
     */
    public static void applyRankedSync(ArenaRankedSyncPacket packet) {
        currentSeasonName = packet.seasonName();
        currentSeasonStartedAtMs = packet.seasonStartedAtMs();
        rankedSnapshots = packet.snapshots();
    }

    /**
     * A profile answer for the player's own name fills the Profile page; any other name opens the
     * visitor popup.
     */
    public static void applyProfile(RespondUserProfilePacket packet) {
        // The name match ignores case, so a reply whose name differs from the local player's only
        // in case still fills the Profile page.
        if (packet.playerName().equalsIgnoreCase(getPlayerName())) {
            ownProfile = packet;
            // Only a positive start time overwrites, so a profile carrying 0 keeps the season
            // start set by applyRankedSync.
            if (packet.currentSeasonStartedAtMs() > 0) currentSeasonStartedAtMs = packet.currentSeasonStartedAtMs();
        } else {
            viewingProfile = packet;
        }
    }

    public static RespondUserProfilePacket getViewingProfile() { return viewingProfile; }
    public static void clearViewingProfile() { viewingProfile = null; }

    public static String getPlayerName() { return class_310.method_1551().field_1724.method_5477().getString(); }

    public static String getFavoritePokemon() {
        if (ownProfile == null || ownProfile.favoritePokemon().isBlank()) {
            // Raw MiniMessage: the Profile page formats it into its own key before parsing.
            return GuiLangConfig.get("gui.profile.favorite.none");
        }
        return ownProfile.favoritePokemon();
    }

    /**
     * Reads 100 until the player's own profile has arrived.
     */
    public static int getHonorRating() { return ownProfile != null ? ownProfile.honorScore() : 100; }

    public static int getTotalLifetimeQuits() { return ownProfile != null ? ownProfile.totalLifetimeQuits() : 0; }

    /** Whole turns per battle, 0 before the first battle. */
    public static int getTurnAverage() {
        // Guards the division against a profile with no battles.
        if (ownProfile == null || ownProfile.totalBattles() <= 0) return 0;
        // Integer division truncates: 25 turns over 4 battles gives 6.
        return ownProfile.totalTurnsPlayed() / ownProfile.totalBattles();
    }

    public static int getMonotypeWins(String type) {
        // Keys are looked up lowercased in the root locale, so "Fire" and "fire" read the same
        // entry; the map must hold lowercase keys.
        return ownProfile == null ? 0 : ownProfile.monotypeWins().getOrDefault(type.toLowerCase(Locale.ROOT), 0);
    }

    public static List<RankedLadderSnapshot> getRankedSnapshots() { return rankedSnapshots; }

    /**
     * Null, not an empty list, until the own profile arrives; callers have to check for it.
     */
    public static List<CasualLadderSnapshot> getCasualSnapshots() { return ownProfile != null ? ownProfile.casualLadderSnapshots() : null; }

    /** The best rating over all ranked ladders, 0 (unranked) without snapshots. */
    public static int getRankedRating() {
        int best = 0;
        // The best value starts at 0, so ladders holding only negative ratings still report 0.
        for (RankedLadderSnapshot s : rankedSnapshots) best = Math.max(best, s.rankedRating());
        return best;
    }

    public static int getRankedWins() {
        int wins = 0;
        // Wins add up over every ranked ladder: 3 in singles and 5 in doubles give 8.
        for (RankedLadderSnapshot s : rankedSnapshots) wins += s.rankedWins();
        return wins;
    }

    public static int getRankedLosses() {
        int losses = 0;
        for (RankedLadderSnapshot s : rankedSnapshots) losses += s.rankedLosses();
        return losses;
    }

    public static String getCurrentSeasonName() { return currentSeasonName; }
    public static long getCurrentSeasonStartedAtMs() { return currentSeasonStartedAtMs; }

    /**
     * The top rows of the ranked ladder whose id equals the key (case ignored), as the snapshot
     * carried them; empty when no ladder has that id.
     */
    public static List<String> getLeaderboardEntriesForFormat(String ladderKey) {
        for (RankedLadderSnapshot s : rankedSnapshots) {
            // The first ladder with a matching id wins, and its own row list is returned.
            if (s.ladderId().equalsIgnoreCase(ladderKey)) return s.leaderboardRows();
        }
        return List.of();
    }
}

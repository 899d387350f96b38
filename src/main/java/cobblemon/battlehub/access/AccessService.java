package cobblemon.battlehub.access;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Builds the per-player ranked data sent with every ranked sync.
 */
public final class AccessService {

    /** The leaderboard page is titled "Top 100". */
    private static final int LEADERBOARD_ROWS = 100;

    private AccessService() {}

    /** One snapshot per active ranked ladder: the player's standing and the ladder's top rows. */
    public static List<RankedLadderSnapshot> buildRankedSnapshotsForPlayer(class_3222 player) {
        return buildRankedSnapshots(player.method_5667());
    }

    /**
     * Reads only the in-memory standings, since the sync runs every 60 ticks for every player. A
     * player without a match on a ladder gets rating 0, which the pages show as unranked.
     */
    public static List<RankedLadderSnapshot> buildRankedSnapshots(UUID playerId) {
        StatsManager stats = StatsManager.getInstance();
        List<RankedLadderSnapshot> snapshots = new ArrayList<>();
        for (Ladder ladder : Ladder.getActiveRankedLadders()) {
            List<StatsManager.Standing> standings = stats.getStandings(ladder.getId());
            List<String> rows = new ArrayList<>();
            // Rank is 1-based, with 0 meaning the player is absent from the standings. The first
            // standing gets rank 1.
            int rank = 0;
            StatsManager.LadderRecord own = null;
            // The whole list is scanned, not just the top rows, so a player below row 100 still
            // gets their own rank.
            for (int i = 0; i < standings.size(); i++) {
                StatsManager.Standing s = standings.get(i);
                if (s.playerId().equals(playerId)) {
                    rank = i + 1;
                    own = s.record();
                }
                if (i < LEADERBOARD_ROWS) {
                    // Each row reads name|rating|wins-losses|uuid|texture|signature, for example
                    // "name|1200|7-2|...". A "|" inside a name would shift every later field.
                    rows.add(s.name() + "|" + s.record().getRating() + "|" + s.record().getWins() + "-" + s.record().getLosses()
                            + "|" + s.playerId() + "|" + s.texture() + "|" + s.signature());
                }
            }
            // The top rows are sent even to a player who is unranked on this ladder.
            snapshots.add(own == null
                    ? new RankedLadderSnapshot(ladder.getId(), 0, 0, 0, 0, 0, rows)
                    : new RankedLadderSnapshot(ladder.getId(), own.getRating(), own.getWins(), own.getLosses(), own.getStreak(), rank, rows));
        }
        return snapshots;
    }
}

package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One player's standing on one ranked ladder, plus that ladder's top rows. Each row is
 * "name|elo|wins-losses|uuid|skinTexture|skinSignature", the layout LeaderboardPage splits.
 */
public record RankedLadderSnapshot(
        String ladderId,
        int rankedRating,
        int rankedWins,
        int rankedLosses,
        int rankedStreak,
        int playerRank,
        List<String> leaderboardRows
) {
    /**
     * A null row list becomes an empty one so the encoder can always write its size.
     */
    public RankedLadderSnapshot {
        // The list is copied, so the caller can't change it afterwards.
        leaderboardRows = leaderboardRows == null ? List.of() : List.copyOf(leaderboardRows);
    }

    /**
     * Decoding follows the write order: ladder id, five ints, then the rows.
     */
    public static final class_9139<ByteBuf, RankedLadderSnapshot> CODEC = class_9139.method_56438(
            (snapshot, buf) -> {
                class_9135.field_48554.encode(buf, snapshot.ladderId());
                buf.writeInt(snapshot.rankedRating());
                buf.writeInt(snapshot.rankedWins());
                buf.writeInt(snapshot.rankedLosses());
                buf.writeInt(snapshot.rankedStreak());
                buf.writeInt(snapshot.playerRank());
                // Rows go as plain strings, for example "Ash|1500|10-4|..."; only the reader
                // splits the pipe layout.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, snapshot.leaderboardRows());
            },
            buf -> new RankedLadderSnapshot(
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf)
            )
    );
}

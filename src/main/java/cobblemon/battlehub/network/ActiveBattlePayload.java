/*
 * Sends one live battle for the spectate list as an immutable record with a hand-written codec.
 * The encoder writes the fields in declaration order, and the decoder reads them back in that same
 * order. Nothing in the bytes marks where one field ends, so the two halves must always change
 * together.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One live battle in the spectate list: its session id, both players and teams, the turn, when it
 * started and what kind of match it is.
 */
public record ActiveBattlePayload(
        UUID sessionId,
        String player1Name,
        String player2Name,
        List<ActiveBattlePokemonPayload> player1Team,
        List<ActiveBattlePokemonPayload> player2Team,
        int turn,
        long battleStartTimeMs,
        boolean isRanked,
        boolean isQueueMatch,
        boolean isTournament,
        String formatName
) {
    /**
     * This runs for decoded records too. A null team becomes an empty list and any other team is
     * copied into an unmodifiable list, so a team holding a null entry throws here.
     */
    public ActiveBattlePayload {
        player1Team = player1Team == null ? List.of() : List.copyOf(player1Team);
        player2Team = player2Team == null ? List.of() : List.copyOf(player2Team);
    }

    /**
     * One list codec, built from the entry codec, serves both teams, so the two teams are written
     * and read the same way.
     */
    private static final class_9139<ByteBuf, List<ActiveBattlePokemonPayload>> TEAM_CODEC =
            ActiveBattlePokemonPayload.CODEC.method_56433(class_9135.method_56363());

    public static final class_9139<ByteBuf, ActiveBattlePayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // The session UUID takes sixteen bytes, most significant half first. The decoder's
                // new UUID(readLong(), readLong()) rebuilds it correctly because Java evaluates
                // those arguments left to right.
                buf.writeLong(value.sessionId().getMostSignificantBits());
                buf.writeLong(value.sessionId().getLeastSignificantBits());
                class_9135.field_48554.encode(buf, value.player1Name());
                class_9135.field_48554.encode(buf, value.player2Name());
                TEAM_CODEC.encode(buf, value.player1Team());
                TEAM_CODEC.encode(buf, value.player2Team());
                buf.writeInt(value.turn());
                buf.writeLong(value.battleStartTimeMs());
                // The three flags are bare booleans, so swapping two here without the decoder
                // would still decode, just with ranked, queue and tournament mixed up.
                buf.writeBoolean(value.isRanked());
                buf.writeBoolean(value.isQueueMatch());
                buf.writeBoolean(value.isTournament());
                class_9135.field_48554.encode(buf, value.formatName());
            },
            buf -> new ActiveBattlePayload(
                    new UUID(buf.readLong(), buf.readLong()),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    TEAM_CODEC.decode(buf),
                    TEAM_CODEC.decode(buf),
                    buf.readInt(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_9135.field_48554.decode(buf)
            )
    );
}

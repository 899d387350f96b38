/*
 * Records one finished arena match for history: outcome flags, ladder and opponent identity,
 * rating change, timestamp and both teams. The compact constructor normalizes the team lists.
 * CODEC writes every field in a fixed order, and decoding rebuilds the record, with decodeTeam
 * reading each count-prefixed team.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaMatchHistoryEntryPayload(
        boolean ranked,
        boolean victory,
        String ladderDisplayName,
        String opponentName,
        UUID opponentUuid,
        String opponentTexture,
        String opponentSignature,
        int ratingDelta,
        int ratingAfter,
        long playedAtMs,
        List<ArenaTransitionPokemonEntryPayload> ownTeam,
        List<ArenaTransitionPokemonEntryPayload> opponentTeam
) {
    /**
     * Null teams become empty lists, and non-null ones are replaced by List.copyOf snapshots. The
     * record therefore holds unmodifiable lists, and the encoder can call size() without a null
     * check.
     */
    public ArenaMatchHistoryEntryPayload {
        ownTeam = ownTeam == null ? List.of() : List.copyOf(ownTeam);
        opponentTeam = opponentTeam == null ? List.of() : List.copyOf(opponentTeam);
    }

    public static final class_9139<ByteBuf, ArenaMatchHistoryEntryPayload> CODEC = class_9139.method_56438(
            (entry, buf) -> {
                buf.writeBoolean(entry.ranked());
                buf.writeBoolean(entry.victory());
                class_9135.field_48554.encode(buf, entry.ladderDisplayName());
                class_9135.field_48554.encode(buf, entry.opponentName());
                
                // A boolean presence flag comes before the two longs. A null opponent therefore
                // costs one byte, and the decoder knows whether to read 16 more.
                if (entry.opponentUuid() != null) {
                    buf.writeBoolean(true);
                    buf.writeLong(entry.opponentUuid().getMostSignificantBits());
                    buf.writeLong(entry.opponentUuid().getLeastSignificantBits());
                } else {
                    buf.writeBoolean(false);
                }

                // A missing texture or signature is sent as the literal "none", so the decoder
                // always receives a non-null string.
                class_9135.field_48554.encode(buf, entry.opponentTexture() != null ? entry.opponentTexture() : "none");
                class_9135.field_48554.encode(buf, entry.opponentSignature() != null ? entry.opponentSignature() : "none");

                buf.writeInt(entry.ratingDelta());
                buf.writeInt(entry.ratingAfter());
                buf.writeLong(entry.playedAtMs());

                buf.writeInt(entry.ownTeam().size());
                for (ArenaTransitionPokemonEntryPayload pokemon : entry.ownTeam()) {
                    ArenaTransitionPokemonEntryPayload.CODEC.encode(buf, pokemon);
                }

                buf.writeInt(entry.opponentTeam().size());
                for (ArenaTransitionPokemonEntryPayload pokemon : entry.opponentTeam()) {
                    ArenaTransitionPokemonEntryPayload.CODEC.encode(buf, pokemon);
                }
            },
            buf -> {
                boolean ranked = buf.readBoolean();
                boolean victory = buf.readBoolean();
                String ladder = class_9135.field_48554.decode(buf);
                String oppName = class_9135.field_48554.decode(buf);
                
                UUID oppUuid = null;
                if (buf.readBoolean()) {
                    oppUuid = new UUID(buf.readLong(), buf.readLong());
                }

                String texture = class_9135.field_48554.decode(buf);
                String signature = class_9135.field_48554.decode(buf);

                int delta = buf.readInt();
                int after = buf.readInt();
                long playedAt = buf.readLong();

                // Java evaluates arguments left to right, so the first decodeTeam call reads
                // ownTeam and the second reads opponentTeam, matching the write order.
                return new ArenaMatchHistoryEntryPayload(
                        ranked, victory, ladder, oppName, oppUuid, 
                        texture, signature, delta, after, playedAt,
                        decodeTeam(buf), decodeTeam(buf)
                );
            }
    );

    /**
     * Reads an int count and then that many entries. The capacity is capped at the readable bytes,
     * so a count of 6 with 3 bytes left reserves 3 slots.
     */
    private static List<ArenaTransitionPokemonEntryPayload> decodeTeam(ByteBuf buffer) {
        int count = buffer.readInt();
        List<ArenaTransitionPokemonEntryPayload> team = new ArrayList<>(Math.min(count, buffer.readableBytes()));
        for (int i = 0; i < count; i++) {
            team.add(ArenaTransitionPokemonEntryPayload.CODEC.decode(buffer));
        }
        return team;
    }
}

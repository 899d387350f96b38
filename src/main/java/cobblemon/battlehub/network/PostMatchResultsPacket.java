/*
 * Carries one finished match to the post-match screen as two flags, two strings and seven ints.
 * The codec writes them in declaration order and the decoder reads them back in the same order, so
 * after the strings come exactly 28 bytes of ints. TYPE names the packet, and method_56479 returns
 * it.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One finished match as the post-match screen shows it: mode, result, opponent, the Elo change and
 * rating after it, the record and streak on that ladder, and the rank out of all ranked players
 * (0 when unranked). Casual matches carry a zero delta.
 */
public record PostMatchResultsPacket(
        boolean ranked,
        boolean victory,
        String opponentName,
        String ladderDisplayName,
        int eloDelta,
        int eloAfter,
        int wins,
        int losses,
        int streak,
        int rank,
        int totalRanked
) implements class_8710 {
    public static final class_8710.class_9154<PostMatchResultsPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "post_match_results")
    );

    public static final class_9139<ByteBuf, PostMatchResultsPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // ranked precedes victory on both sides. Both are bare booleans, so a swap on one
                // side only would still decode, with the two meanings exchanged.
                buf.writeBoolean(packet.ranked());
                buf.writeBoolean(packet.victory());
                class_9135.field_48554.encode(buf, packet.opponentName());
                class_9135.field_48554.encode(buf, packet.ladderDisplayName());
                // eloDelta is a signed int, so a loss travels as a negative value. For example,
                // -15 with eloAfter 1185 means the rating was 1200 before the match.
                buf.writeInt(packet.eloDelta());
                buf.writeInt(packet.eloAfter());
                buf.writeInt(packet.wins());
                buf.writeInt(packet.losses());
                buf.writeInt(packet.streak());
                // rank and totalRanked travel as a pair. A rank of 0 goes through unchanged, since
                // the codec applies no range check.
                buf.writeInt(packet.rank());
                buf.writeInt(packet.totalRanked());
            },
            buf -> new PostMatchResultsPacket(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

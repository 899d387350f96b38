/*
 * Carries one player's ranked view: the season name, its start time in milliseconds, and one
 * snapshot per ladder. The codec writes these three fields in that order, and the decoder reads
 * them back the same way. There is no compact constructor, so the snapshots list is used as it is
 * given.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Per-player ranked sync: the current season and that player's snapshot of every active ranked
 * ladder, sent every 60 ticks.
 */
public record ArenaRankedSyncPacket(
        String seasonName,
        long seasonStartedAtMs,
        List<RankedLadderSnapshot> snapshots
) implements class_8710 {
    public static final class_8710.class_9154<ArenaRankedSyncPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "arena_ranked_sync")
    );

    /**
     * Each snapshot goes through RankedLadderSnapshot.CODEC, so every ladder's leaderboard rows
     * travel inside this one packet.
     */
    private static final class_9139<ByteBuf, List<RankedLadderSnapshot>> SNAPSHOTS_CODEC =
            RankedLadderSnapshot.CODEC.method_56433(class_9135.method_56363());

    public static final class_9139<ByteBuf, ArenaRankedSyncPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                class_9135.field_48554.encode(buf, packet.seasonName());
                buf.writeLong(packet.seasonStartedAtMs());
                SNAPSHOTS_CODEC.encode(buf, packet.snapshots());
            },
            buf -> new ArenaRankedSyncPacket(class_9135.field_48554.decode(buf), buf.readLong(), SNAPSHOTS_CODEC.decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

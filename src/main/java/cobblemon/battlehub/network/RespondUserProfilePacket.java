/*
 * Server reply with a player's full profile: name, UUID, battle and honor counts, favourite,
 * season start time, per-type win counts, ranked and casual ladder snapshots, and skin texture
 * data with its signature. The hand-written CODEC writes fixed-size fields with Netty calls and
 * strings with field_48554. Each collection is written as an int count followed by its entries,
 * and nested snapshots are delegated to RankedLadderSnapshot.CODEC and CasualLadderSnapshot.CODEC.
 * The decoder reads everything back in the same sequence. method_56479 returns ID.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RespondUserProfilePacket(
    String playerName,
    UUID playerUuid,
    int totalBattles,
    int totalTurnsPlayed,
    int honorScore,
    int totalLifetimeQuits,
    String favoritePokemon,
    long currentSeasonStartedAtMs,
    Map<String, Integer> monotypeWins,
    List<RankedLadderSnapshot> rankedLadderSnapshots,
    List<CasualLadderSnapshot> casualLadderSnapshots,
    String textureBase64,
    String signature
) implements class_8710 {
    public static final class_8710.class_9154<RespondUserProfilePacket> ID = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "respond_user_profile")
    );

    /**
     * The encoder and decoder must stay in lockstep. Every field, count and nested snapshot is
     * read in the exact order it was written.
     */
    public static final class_9139<ByteBuf, RespondUserProfilePacket> CODEC = class_9139.method_56438(
        (packet, buffer) -> {
            class_9135.field_48554.encode(buffer, packet.playerName());
            // The UUID travels as two longs, most significant bits first. The decoder's new
            // UUID(readLong(), readLong()) relies on that order.
            buffer.writeLong(packet.playerUuid().getMostSignificantBits());
            buffer.writeLong(packet.playerUuid().getLeastSignificantBits());
            buffer.writeInt(packet.totalBattles());
            buffer.writeInt(packet.totalTurnsPlayed());
            buffer.writeInt(packet.honorScore());
            buffer.writeInt(packet.totalLifetimeQuits());
            class_9135.field_48554.encode(buffer, packet.favoritePokemon());
            buffer.writeLong(packet.currentSeasonStartedAtMs());
            // The entry count goes ahead of the pairs so the decoder knows how many to read. Each
            // pair is a string key followed by an int, and a null count value would fail when
            // unboxed for writeInt.
            buffer.writeInt(packet.monotypeWins().size());
            for (Map.Entry<String, Integer> entry : packet.monotypeWins().entrySet()) {
                class_9135.field_48554.encode(buffer, entry.getKey());
                buffer.writeInt(entry.getValue());
            }
            buffer.writeInt(packet.rankedLadderSnapshots().size());
            for (RankedLadderSnapshot snapshot : packet.rankedLadderSnapshots()) {
                // Each snapshot is serialized by its own CODEC straight into the same buffer,
                // after the count written just above.
                RankedLadderSnapshot.CODEC.encode(buffer, snapshot);
            }
            buffer.writeInt(packet.casualLadderSnapshots().size());
            for (CasualLadderSnapshot snapshot : packet.casualLadderSnapshots()) {
                CasualLadderSnapshot.CODEC.encode(buffer, snapshot);
            }
            // The texture string and the signature come last, after both snapshot lists.
            class_9135.field_48554.encode(buffer, packet.textureBase64());
            class_9135.field_48554.encode(buffer, packet.signature());
        },
        buffer -> {
            String pName = class_9135.field_48554.decode(buffer);
            UUID pUuid = new UUID(buffer.readLong(), buffer.readLong());
            int tb = buffer.readInt();
            int ttp = buffer.readInt();
            int hs = buffer.readInt();
            int quits = buffer.readInt();
            String fav = class_9135.field_48554.decode(buffer);
            long seasonMs = buffer.readLong();
            int mapSize = buffer.readInt();
            // A LinkedHashMap keeps entries in wire order. A repeated key keeps only its last
            // value, and a count of zero or less leaves the map empty.
            Map<String, Integer> mWins = new LinkedHashMap<>();
            for (int i = 0; i < mapSize; i++) {
                mWins.put(class_9135.field_48554.decode(buffer), buffer.readInt());
            }
            int rCount = buffer.readInt();
            // The list is pre-sized to the decoded count. A negative count would make the
            // ArrayList constructor throw IllegalArgumentException before any snapshot is read.
            List<RankedLadderSnapshot> rSnaps = new ArrayList<>(rCount);
            for (int i = 0; i < rCount; i++) {
                rSnaps.add(RankedLadderSnapshot.CODEC.decode(buffer));
            }
            int cCount = buffer.readInt();
            List<CasualLadderSnapshot> cSnaps = new ArrayList<>(cCount);
            for (int i = 0; i < cCount; i++) {
                cSnaps.add(CasualLadderSnapshot.CODEC.decode(buffer));
            }
            String tex = class_9135.field_48554.decode(buffer);
            String sig = class_9135.field_48554.decode(buffer);
            // The constructor arguments follow the record's component order, which is also the
            // order the fields were read.
            return new RespondUserProfilePacket(pName, pUuid, tb, ttp, hs, quits, fav, seasonMs, mWins, rSnaps, cSnaps, tex, sig);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

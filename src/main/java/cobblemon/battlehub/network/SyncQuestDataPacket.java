/*
 * Sends three quest lists, daily, weekly and permanent, plus two refresh timestamps. The encoder
 * writes each list as an int count followed by its entries through QuestEntryPayload.CODEC, then
 * both longs. The decoder reads back in exactly that order, validating each count with readCount.
 * The explicit constructor copies the lists into unmodifiable ones and turns null into empty, so
 * the encoder can call size() safely.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SyncQuestDataPacket(
    List<QuestEntryPayload> dailyQuests,
    List<QuestEntryPayload> weeklyQuests,
    List<QuestEntryPayload> permanentQuests,
    long lastDailyRefreshMs,
    long lastWeeklyRefreshMs
) implements class_8710 {

    public static final class_8710.class_9154<SyncQuestDataPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "sync_quest_data"));

    public static final class_9139<ByteBuf, SyncQuestDataPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            // Write daily quests
            buf.writeInt(packet.dailyQuests().size());
            for (QuestEntryPayload e : packet.dailyQuests()) {
                QuestEntryPayload.CODEC.encode(buf, e);
            }
            // Write weekly quests
            buf.writeInt(packet.weeklyQuests().size());
            for (QuestEntryPayload e : packet.weeklyQuests()) {
                QuestEntryPayload.CODEC.encode(buf, e);
            }
            // Write permanent quests
            buf.writeInt(packet.permanentQuests().size());
            for (QuestEntryPayload e : packet.permanentQuests()) {
                QuestEntryPayload.CODEC.encode(buf, e);
            }
            // Write timestamps
            buf.writeLong(packet.lastDailyRefreshMs());
            buf.writeLong(packet.lastWeeklyRefreshMs());
        },
        buf -> {
            // Read daily quests
            int dailyCount = readCount(buf);
            // Capping the initial capacity at the remaining readable bytes stops a large declared
            // count from preallocating a huge array. For example, a count of 2000000000 with 40
            // bytes left allocates capacity 40. The loop still runs for the declared count.
            List<QuestEntryPayload> daily = new ArrayList<>(Math.min(dailyCount, buf.readableBytes()));
            for (int i = 0; i < dailyCount; i++) {
                daily.add(QuestEntryPayload.CODEC.decode(buf));
            }
            // Read weekly quests
            int weeklyCount = readCount(buf);
            List<QuestEntryPayload> weekly = new ArrayList<>(Math.min(weeklyCount, buf.readableBytes()));
            for (int i = 0; i < weeklyCount; i++) {
                weekly.add(QuestEntryPayload.CODEC.decode(buf));
            }
            // Read permanent quests
            int permCount = readCount(buf);
            List<QuestEntryPayload> perm = new ArrayList<>(Math.min(permCount, buf.readableBytes()));
            for (int i = 0; i < permCount; i++) {
                perm.add(QuestEntryPayload.CODEC.decode(buf));
            }
            // The timestamps come after all three lists, mirroring the encoder. They can only be
            // found once every entry has been consumed.
            long lastDailyRefreshMs = buf.readLong();
            long lastWeeklyRefreshMs = buf.readLong();
            return new SyncQuestDataPacket(daily, weekly, perm, lastDailyRefreshMs, lastWeeklyRefreshMs);
        }
    );

    public SyncQuestDataPacket(List<QuestEntryPayload> dailyQuests, List<QuestEntryPayload> weeklyQuests,
                              List<QuestEntryPayload> permanentQuests, long lastDailyRefreshMs,
                              long lastWeeklyRefreshMs) {
        // A null list becomes empty, and any other list is copied, so a decoded or constructed
        // packet never shares a mutable list with its caller.
        this.dailyQuests = dailyQuests != null ? List.copyOf(dailyQuests) : List.of();
        this.weeklyQuests = weeklyQuests != null ? List.copyOf(weeklyQuests) : List.of();
        this.permanentQuests = permanentQuests != null ? List.copyOf(permanentQuests) : List.of();
        this.lastDailyRefreshMs = lastDailyRefreshMs;
        this.lastWeeklyRefreshMs = lastWeeklyRefreshMs;
    }

    /**
     * Rejects negative list lengths with a decoding error. For example, -1 would otherwise reach
     * new ArrayList(Math.min(-1, n)) as capacity -1 and throw IllegalArgumentException instead.
     */
    private static int readCount(ByteBuf buf) {
        int count = buf.readInt();
        if (count < 0) {
            throw new DecoderException("Invalid quest count: " + count);
        }
        return count;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

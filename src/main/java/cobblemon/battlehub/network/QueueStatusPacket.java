/*
 * Snapshot of a player's queue state: whether they are queued, three display strings, the seconds
 * spent queued and the player count. The hand-written CODEC lays these six fields out in a fixed
 * order, and method_56479 returns TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QueueStatusPacket(
    boolean inQueue,
    String queueLabel,
    String ladderDisplayName,
    String rulesSummary,
    int queueTimeSeconds,
    int playersInQueue
) implements class_8710 {
    public static final class_8710.class_9154<QueueStatusPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "queue_status")
    );

    /**
     * The decoder reads fields in exactly the order the encoder writes them. Java evaluates
     * constructor arguments left to right, so the reads line up with the record components. Adding
     * or moving a field means changing both lambdas identically.
     */
    public static final class_9139<ByteBuf, QueueStatusPacket> CODEC = class_9139.method_56438(
        (packet, buffer) -> {
            buffer.writeBoolean(packet.inQueue());
            class_9135.field_48554.encode(buffer, packet.queueLabel());
            class_9135.field_48554.encode(buffer, packet.ladderDisplayName());
            class_9135.field_48554.encode(buffer, packet.rulesSummary());
            // Both ints use Netty's fixed four-byte writeInt, and readInt reads them back in the
            // same order: queue time first, then player count.
            buffer.writeInt(packet.queueTimeSeconds());
            buffer.writeInt(packet.playersInQueue());
        },
        buffer -> new QueueStatusPacket(
            buffer.readBoolean(),
            class_9135.field_48554.decode(buffer),
            class_9135.field_48554.decode(buffer),
            class_9135.field_48554.decode(buffer),
            buffer.readInt(),
            buffer.readInt()
        )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

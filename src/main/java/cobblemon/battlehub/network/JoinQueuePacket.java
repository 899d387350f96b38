/*
 * Asks the server to put the sender in the matchmaking queue for one ladder. It also carries a
 * flag to block legendaries. CODEC writes ladderId and then the boolean, and method_56479 returns
 * TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Packet sent from client to server to join the matchmaking queue for a specific ladder.
 */
public record JoinQueuePacket(String ladderId, boolean blockLegendaries) implements class_8710 {
    public static final class_8710.class_9154<JoinQueuePacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "join_queue")
    );

    /**
     * Fields go on the wire in the order listed: first the ladderId string, then the
     * blockLegendaries boolean. Decoding passes them to the constructor in that same order.
     */
    public static final class_9139<ByteBuf, JoinQueuePacket> CODEC = class_9139.method_56435(
        class_9135.field_48554, JoinQueuePacket::ladderId,
        class_9135.field_48547, JoinQueuePacket::blockLegendaries,
        JoinQueuePacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Server-to-client notice that a match was found. It carries the opponent's name and a countdown
 * in seconds. CODEC writes the name then the countdown, and method_56479 returns TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Packet sent from server to client to notify that a match has been found, with a countdown.
 */
public record MatchFoundPacket(String opponentName, int countdownSeconds) implements class_8710 {
    public static final class_8710.class_9154<MatchFoundPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "match_found")
    );

    /**
     * The name is encoded first and the int countdown second. The constructor receives them in the
     * same order.
     */
    public static final class_9139<ByteBuf, MatchFoundPacket> CODEC = class_9139.method_56435(
        class_9135.field_48554, MatchFoundPacket::opponentName,
        class_9135.field_49675, MatchFoundPacket::countdownSeconds,
        MatchFoundPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Carries a single error message string about the queue. The hand-written CODEC encodes and
 * decodes it through field_48554, and method_56479 returns TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QueueErrorPacket(String errorMessage) implements class_8710 {
    public static final class_8710.class_9154<QueueErrorPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "queue_error")
    );

    /**
     * Both directions use the same string codec, so a message round-trips unchanged as long as the
     * two lambdas stay symmetric.
     */
    public static final class_9139<ByteBuf, QueueErrorPacket> CODEC = class_9139.method_56438(
        (packet, buffer) -> class_9135.field_48554.encode(buffer, packet.errorMessage()),
        buffer -> new QueueErrorPacket(class_9135.field_48554.decode(buffer))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

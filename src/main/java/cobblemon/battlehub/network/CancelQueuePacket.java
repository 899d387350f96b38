/*
 * A packet keyed cancel_queue whose meaning lies entirely in its type. The encoder writes nothing,
 * and the decoder ignores the buffer and returns a fresh empty record.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CancelQueuePacket() implements class_8710 {

    public static final class_8710.class_9154<CancelQueuePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "cancel_queue"));

    public static final class_9139<ByteBuf, CancelQueuePacket> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // Nada a fazer aqui
            },
            buffer -> new CancelQueuePacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

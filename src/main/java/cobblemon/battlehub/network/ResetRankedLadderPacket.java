/*
 * Payload-free request that the server reset the ranked ladder. Only TYPE identifies it, and CODEC
 * moves no bytes.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client -> Server: ask the server to reset the ranked ladder. */
public record ResetRankedLadderPacket() implements class_8710 {
    public static final class_8710.class_9154<ResetRankedLadderPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "reset_ranked_ladder")
    );

    /**
     * Decoding always yields a new empty record, since the encoder writes nothing.
     */
    public static final class_9139<ByteBuf, ResetRankedLadderPacket> CODEC = class_9139.method_56438(
        (packet, buffer) -> {},
        buffer -> new ResetRankedLadderPacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Server-to-client invitation to a duel. It names the inviter and the ladder the duel would use.
 * The encoder writes both strings and the decoder reads them back, and method_56479 returns
 * PACKET_ID, built from ID.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Payload for an incoming duel invitation. */
public record ReceiveDuelInvitePayload(String inviterName, String ladderId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "receive_duel_invite");
    public static final class_8710.class_9154<ReceiveDuelInvitePayload> PACKET_ID = new class_8710.class_9154<>(ID);

    /**
     * The inviter name is written before the ladder id. The decoder's two method_19772 calls are
     * evaluated left to right, which maps them to inviterName and then ladderId.
     */
    public static final class_9139<class_2540, ReceiveDuelInvitePayload> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10814(value.inviterName);
            buf.method_10814(value.ladderId);
        },
        buf -> new ReceiveDuelInvitePayload(buf.method_19772(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}

/*
 * Client answer to a duel invite. It carries the inviter's name, whether the invite was accepted,
 * and the ladder id. The encoder writes them in that order, the decoder reads them back, and
 * method_56479 returns PACKET_ID.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client to server response to a duel invite. */
public record RespondDuelInvitePacket(String inviterName, boolean accepted, String ladderId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "respond_duel_invite");
    public static final class_8710.class_9154<RespondDuelInvitePacket> PACKET_ID = new class_8710.class_9154<>(ID);

    /**
     * The layout is string, boolean, string. The decoder's arguments are evaluated left to right,
     * so the first method_19772 gives inviterName and the second gives ladderId; swapping either
     * side alone would mix the two strings up.
     */
    public static final class_9139<class_2540, RespondDuelInvitePacket> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10814(value.inviterName);
            buf.method_52964(value.accepted);
            buf.method_10814(value.ladderId);
        },
        buf -> new RespondDuelInvitePacket(buf.method_19772(), buf.readBoolean(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}

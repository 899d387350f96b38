/*
 * Server-to-client feedback text about a duel invite. The one message string is written by the
 * encoder and read back by the decoder, and method_56479 exposes PACKET_ID, built from ID.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Feedback message about a duel invite. */
public record DuelInviteFeedbackPayload(String message) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "duel_invite_feedback");
    public static final class_8710.class_9154<DuelInviteFeedbackPayload> PACKET_ID = new class_8710.class_9154<>(ID);

    /**
     * The write call method_10814 must stay paired with the read call method_19772, or the message
     * is misread.
     */
    public static final class_9139<class_2540, DuelInviteFeedbackPayload> CODEC = class_9139.method_56438(
        (value, buf) -> buf.method_10814(value.message),
        buf -> new DuelInviteFeedbackPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}

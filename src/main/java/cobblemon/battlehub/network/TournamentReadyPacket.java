/*
 * Signals readiness for a tournament block, identified by blockId, using a one-field string codec.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TournamentReadyPacket(String blockId)
        implements class_8710 {
    public static final class_8710.class_9154<TournamentReadyPacket> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "tournament_ready"));
    /**
     * blockId is the only field written. Its reader passes the decoded string directly to the
     * record constructor.
     */
    public static final class_9139<class_9129, TournamentReadyPacket> CODEC = class_9139.method_56434(class_9135.field_48554, TournamentReadyPacket::blockId, TournamentReadyPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

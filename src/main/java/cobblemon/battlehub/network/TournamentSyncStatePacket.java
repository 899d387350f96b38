/*
 * Sends the whole tournament state as one JSON string, with a one-field string codec, under the
 * tourney_sync_state id.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TournamentSyncStatePacket(String multiTournamentJson) implements class_8710 {
    public static final class_8710.class_9154<TournamentSyncStatePacket> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "tourney_sync_state"));
    /**
     * The JSON travels opaquely, because the codec neither parses nor validates it.
     */
    public static final class_9139<class_9129, TournamentSyncStatePacket> CODEC = class_9139.method_56434(class_9135.field_48554, TournamentSyncStatePacket::multiTournamentJson, TournamentSyncStatePacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

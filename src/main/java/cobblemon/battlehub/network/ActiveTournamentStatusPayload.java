/*
 * A single-flag packet keyed sync_tournament_active that tells the receiver whether a tournament
 * is running. Its codec passes the boolean codec field_48547 to the one-field builder
 * method_56434, reads the value through active() and rebuilds the record with the canonical
 * constructor.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ActiveTournamentStatusPayload(boolean active) implements class_8710 {

    public static final class_8710.class_9154<ActiveTournamentStatusPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "sync_tournament_active"));

    public static final class_9139<class_9129, ActiveTournamentStatusPayload> CODEC = class_9139.method_56434(
            class_9135.field_48547, ActiveTournamentStatusPayload::active,
            ActiveTournamentStatusPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

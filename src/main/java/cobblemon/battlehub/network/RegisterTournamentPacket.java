/*
 * Client request to register the local player for a tournament given by its id string. CODEC uses
 * the class_9129 buffer type rather than ByteBuf, and method_56479 returns the constant named ID.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: Register the local player for a tournament.
 */
public record RegisterTournamentPacket(String tournamentId) implements class_8710 {
    public static final class_8710.class_9154<RegisterTournamentPacket> ID = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "register_tournament")
    );

    /**
     * One field only: the tournamentId string, paired with its accessor for writing and the
     * constructor for reading.
     */
    public static final class_9139<class_9129, RegisterTournamentPacket> CODEC =
        class_9139.method_56434(
            class_9135.field_48554,
            RegisterTournamentPacket::tournamentId,
            RegisterTournamentPacket::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

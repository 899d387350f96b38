/*
 * Requests spectating a tournament block by its blocoId string, sent with a one-field string codec
 * under tourney_spectate.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TournamentSpectatePacket(String blocoId) implements class_8710 {
    public static final class_8710.class_9154<TournamentSpectatePacket> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "tourney_spectate"));
    /**
     * blocoId is written with the shared string codec and decoded back into the record's single
     * component.
     */
    public static final class_9139<class_9129, TournamentSpectatePacket> CODEC = class_9139.method_56434(class_9135.field_48554, TournamentSpectatePacket::blocoId, TournamentSpectatePacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

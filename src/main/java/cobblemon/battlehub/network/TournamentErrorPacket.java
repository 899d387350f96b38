/*
 * Carries a tournament error message as a single string under the tourney_error id.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TournamentErrorPacket(String mensagem) implements class_8710 {
    public static final class_8710.class_9154<TournamentErrorPacket> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "tourney_error"));
    /**
     * The shared string codec is mapped onto the record: decoding wraps the string with the
     * constructor, and encoding unwraps it with mensagem.
     */
    public static final class_9139<class_9129, TournamentErrorPacket> CODEC = class_9135.field_48554.method_56432(TournamentErrorPacket::new, TournamentErrorPacket::mensagem).method_56430();

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

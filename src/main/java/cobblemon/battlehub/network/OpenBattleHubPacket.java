package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Sent by "/battlehub": opens the shell screen on the client and carries the player's recent match
 * history, newest first, for the History page.
 */
public record OpenBattleHubPacket(List<ArenaMatchHistoryEntryPayload> recentHistory) implements class_8710 {
    /**
     * A null list becomes an empty one, so a player with no matches still gets a packet that can
     * be encoded.
     */
    public OpenBattleHubPacket {
        recentHistory = recentHistory == null ? List.of() : List.copyOf(recentHistory);
    }

    public static final class_8710.class_9154<OpenBattleHubPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "open_battlehub")
    );

    /**
     * The packet is nothing but its history list. The mapping wraps the decoded list into the
     * packet and takes it back out to encode, keeping the order sent.
     */
    public static final class_9139<ByteBuf, OpenBattleHubPacket> CODEC = ArenaMatchHistoryEntryPayload.CODEC
            .method_56433(class_9135.<ByteBuf, ArenaMatchHistoryEntryPayload>method_56363())
            .method_56432(OpenBattleHubPacket::new, OpenBattleHubPacket::recentHistory);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Sent by "/battlehub": opens the shell screen on the client and carries the player's recent match
 * history, newest first, for the History page.
 */
public record OpenBattleHubPacket(List<ArenaMatchHistoryEntryPayload> recentHistory) implements class_8710 {
    public OpenBattleHubPacket {
        recentHistory = recentHistory == null ? List.of() : List.copyOf(recentHistory);
    }

    public static final class_8710.class_9154<OpenBattleHubPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "open_battlehub")
    );

    public static final class_9139<ByteBuf, OpenBattleHubPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.writeInt(packet.recentHistory().size());
                for (ArenaMatchHistoryEntryPayload entry : packet.recentHistory()) {
                    ArenaMatchHistoryEntryPayload.CODEC.encode(buf, entry);
                }
            },
            buf -> {
                int count = buf.readInt();
                List<ArenaMatchHistoryEntryPayload> history = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) {
                    history.add(ArenaMatchHistoryEntryPayload.CODEC.decode(buf));
                }
                return new OpenBattleHubPacket(history);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

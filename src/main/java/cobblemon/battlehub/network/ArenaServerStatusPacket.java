package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Live server counters broadcast every 60 ticks: players online, players queued, running battles and
 * free versus total arenas. All five are fixed four-byte ints written in declaration order.
 */
public record ArenaServerStatusPacket(
        int onlinePlayers,
        int playersInQueue,
        int activeBattles,
        int availableArenas,
        int totalArenas
) implements class_8710 {
    public static final class_8710.class_9154<ArenaServerStatusPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "arena_server_status")
    );

    /**
     * Each count is a fixed four-byte int, so this payload is always 20 bytes whatever the values.
     */
    public static final class_9139<ByteBuf, ArenaServerStatusPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.writeInt(packet.onlinePlayers());
                buf.writeInt(packet.playersInQueue());
                buf.writeInt(packet.activeBattles());
                buf.writeInt(packet.availableArenas());
                buf.writeInt(packet.totalArenas());
            },
            buf -> new ArenaServerStatusPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

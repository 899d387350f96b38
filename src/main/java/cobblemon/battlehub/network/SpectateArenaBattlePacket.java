/*
 * Asks to spectate an arena battle, either for a specific session UUID or with no target. A
 * hand-written codec encodes the optional value as a presence flag followed by the UUID's two
 * halves.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SpectateArenaBattlePacket(Optional<UUID> targetSessionId) implements class_8710 {
    public static final class_8710.class_9154<SpectateArenaBattlePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "spectate_arena_battle"));
    public static final class_9139<ByteBuf, SpectateArenaBattlePacket> CODEC = class_9139.method_56438((packet, buf) -> {
        // Layout is a boolean flag and then, only when a UUID is present, its most and least
        // significant longs. That is 17 bytes with a target and 1 byte without.
        if (packet.targetSessionId.isPresent()) {
            buf.writeBoolean(true);
            buf.writeLong(packet.targetSessionId.get().getMostSignificantBits());
            buf.writeLong(packet.targetSessionId.get().getLeastSignificantBits());
        } else {
            buf.writeBoolean(false);
        }
    }, buf -> {
        if (buf.readBoolean()) {
            // The two readLong calls run left to right, so the first becomes the most significant
            // bits, which matches the write order.
            return new SpectateArenaBattlePacket(Optional.of(new UUID(buf.readLong(), buf.readLong())));
        } else {
            return new SpectateArenaBattlePacket(Optional.empty());
        }
    });

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

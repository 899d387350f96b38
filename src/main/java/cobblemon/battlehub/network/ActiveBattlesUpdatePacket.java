/*
 * Sends a whole list of active-battle entries in one packet under the active_battles_update id. It
 * is serialized as an int count, followed by each entry encoded with ActiveBattlePayload's own
 * codec.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ActiveBattlesUpdatePacket(List<ActiveBattlePayload> activeBattlesList) implements class_8710 {

    public static final class_8710.class_9154<ActiveBattlesUpdatePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "active_battles_update"));
    public static final class_9139<ByteBuf, ActiveBattlesUpdatePacket> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // The count prefix tells the decoder how many entries follow; an empty list writes
                // only the 0.
                buf.writeInt(value.activeBattlesList().size());
                for (ActiveBattlePayload b : value.activeBattlesList()) {
                    ActiveBattlePayload.CODEC.encode(buf, b);
                }
            },
            buf -> {
                int size = buf.readInt();
                // The initial capacity is capped at the bytes still readable, so a large count
                // cannot reserve more slots than the buffer could back. For example, size 3 with
                // 40 bytes left reserves 3, while the loop still runs size times.
                List<ActiveBattlePayload> list = new ArrayList<>(Math.min(size, buf.readableBytes()));
                for (int i = 0; i < size; i++) {
                    list.add(ActiveBattlePayload.CODEC.decode(buf));
                }
                return new ActiveBattlesUpdatePacket(list);
            }
    );
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

/*
 * Pushes the battle timer to the receiver as two ints, the seconds to display and a phase number,
 * in that order.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SyncBattleTimerPacket(int displaySeconds, int phase) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_battle_timer");
    public static final class_8710.class_9154<SyncBattleTimerPacket> PACKET_ID = new class_8710.class_9154(ID);
    /**
     * Each int takes 4 bytes, so the payload body is a fixed 8 bytes. The decoder reads
     * displaySeconds first, then phase.
     */
    public static final class_9139<class_2540, SyncBattleTimerPacket> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_53002(value.displaySeconds());
        buf.method_53002(value.phase());
    }, buf -> new SyncBattleTimerPacket(buf.readInt(), buf.readInt()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}

/*
 * Carries the player's chosen slot indexes under the cobblemon_battlehub:select_arena_lead id. The
 * codec sends the list element by element, and the compact constructor normalizes the list first,
 * so both the single-index constructor and the decoder end up with an unmodifiable, non-null list.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SelectArenaLeadPacket(List<Integer> slotIndexes) implements class_8710 {
    public static final class_8710.class_9154<SelectArenaLeadPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "select_arena_lead"));
    public static final class_9139<ByteBuf, SelectArenaLeadPacket> CODEC = class_9139.method_56434(class_9135.field_49675.method_56433(class_9135.method_56363()), SelectArenaLeadPacket::slotIndexes, SelectArenaLeadPacket::new);

    /**
     * Wraps one index in a one-element list, e.g. new SelectArenaLeadPacket(2) holds [2].
     */
    public SelectArenaLeadPacket(int slotIndex) {
        this(List.of(Integer.valueOf(slotIndex)));
    }

    /**
     * A null list becomes an empty one. Any other list is copied, so later edits to the caller's
     * list never reach the packet. List.copyOf also throws if an element is null.
     */
    public SelectArenaLeadPacket {
        slotIndexes = slotIndexes == null ? List.of() : List.copyOf(slotIndexes);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

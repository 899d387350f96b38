/*
 * Requests that the server load a named custom ladder template into a ladder slot given by index.
 * CODEC writes the int index and then the name, and method_56479 returns TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: Load a custom ladder template by name into a ladder slot.
 */
public record LoadCustomLadderTemplatePacket(int ladderIndex, String templateName) implements class_8710 {
    public static final class_8710.class_9154<LoadCustomLadderTemplatePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "load_custom_ladder_template"));

    /**
     * The index is encoded with field_49675 and the name with field_48554. Reordering these pairs
     * would change the wire layout, so both ends must be updated together.
     */
    public static final class_9139<ByteBuf, LoadCustomLadderTemplatePacket> CODEC =
        class_9139.method_56435(
            class_9135.field_49675, LoadCustomLadderTemplatePacket::ladderIndex,
            class_9135.field_48554, LoadCustomLadderTemplatePacket::templateName,
            LoadCustomLadderTemplatePacket::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

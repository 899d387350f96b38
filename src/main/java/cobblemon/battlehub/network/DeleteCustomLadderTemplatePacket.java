/*
 * Carries one template name from client to server to request deletion of that custom ladder
 * template. CODEC writes and reads the single String, and method_56479 hands back TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: Delete a custom ladder template by name.
 */
public record DeleteCustomLadderTemplatePacket(String templateName) implements class_8710 {
    /**
     * The identifier is "cobblemon_battlehub:delete_custom_ladder_template". Both sides must build
     * the same one for the packet to be matched.
     */
    public static final class_8710.class_9154<DeleteCustomLadderTemplatePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "delete_custom_ladder_template"));

    /**
     * Pairs the string field codec with the templateName accessor for encoding, and with the
     * canonical constructor for decoding.
     */
    public static final class_9139<ByteBuf, DeleteCustomLadderTemplatePacket> CODEC =
        class_9139.method_56434(
            class_9135.field_48554, DeleteCustomLadderTemplatePacket::templateName,
            DeleteCustomLadderTemplatePacket::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Sends a whole custom ladder configuration, serialized as a JSON string, from client to server to
 * be saved as a template. CODEC carries that single string, and method_56479 returns TYPE.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: Save a custom ladder config JSON template.
 */
public record SaveCustomLadderTemplatePacket(String ladderConfigJson) implements class_8710 {
    public static final class_8710.class_9154<SaveCustomLadderTemplatePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "save_custom_ladder_template"));

    /**
     * The JSON goes over the wire as one string field. The receiver gets the raw text and must
     * parse it itself.
     */
    public static final class_9139<ByteBuf, SaveCustomLadderTemplatePacket> CODEC =
        class_9139.method_56434(
            class_9135.field_48554, SaveCustomLadderTemplatePacket::ladderConfigJson,
            SaveCustomLadderTemplatePacket::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Carries updated ranked settings as one JSON string under the update_ranked_config id, encoded on
 * a plain ByteBuf.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record UpdateRankedConfigPacket(String configJson)
implements class_8710 {
    public static final class_8710.class_9154<UpdateRankedConfigPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "update_ranked_config"));
    /**
     * The codec is declared over ByteBuf rather than a registry-aware buffer, since one string
     * needs no registry access.
     */
    public static final class_9139<ByteBuf, UpdateRankedConfigPacket> CODEC = class_9139.method_56434(class_9135.field_48554, UpdateRankedConfigPacket::configJson, UpdateRankedConfigPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Payload-free request for the list of active battles. Only its TYPE identifies it, and CODEC
 * neither writes nor reads any bytes.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestActiveBattlesPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestActiveBattlesPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "request_active_battles")
    );

    /**
     * Nothing is encoded, so each decode creates a fresh empty record. The packet's meaning comes
     * from its type alone.
     */
    public static final class_9139<ByteBuf, RequestActiveBattlesPacket> CODEC = class_9139.method_56438(
        (value, buf) -> {},
        buf -> new RequestActiveBattlesPacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

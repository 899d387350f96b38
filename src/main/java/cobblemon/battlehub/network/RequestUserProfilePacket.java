/*
 * Asks for the profile of a player named by targetPlayerName. The hand-written CODEC encodes and
 * decodes that one string, and method_56479 returns ID.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RequestUserProfilePacket(String targetPlayerName) implements class_8710 {
    public static final class_8710.class_9154<RequestUserProfilePacket> ID = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "request_user_profile")
    );

    /**
     * The name is the only field, so encode and decode are single field_48554 calls on each side.
     */
    public static final class_9139<ByteBuf, RequestUserProfilePacket> CODEC = class_9139.method_56438(
        (packet, buffer) -> {
            class_9135.field_48554.encode(buffer, packet.targetPlayerName());
        },
        buffer -> new RequestUserProfilePacket(
            class_9135.field_48554.decode(buffer)
        )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * A packet keyed spectate_status whose whole payload is one boolean. It is written with
 * writeBoolean and read back with readBoolean into a new record.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ArenaSpectateStatusPacket(boolean isSpectating) implements class_8710 {
    public static final class_8710.class_9154<ArenaSpectateStatusPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "spectate_status"));
    public static final class_9139<ByteBuf, ArenaSpectateStatusPacket> CODEC = class_9139.method_56438((value, buf) -> {
        buf.writeBoolean(value.isSpectating());
    }, buf -> new ArenaSpectateStatusPacket(buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

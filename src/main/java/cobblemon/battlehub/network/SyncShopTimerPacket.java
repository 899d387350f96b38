/*
 * Tells the receiver when the shop rotates next as a single long in milliseconds, under the
 * sync_shop_timer id.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Pacote com o timestamp da próxima renovação da shop
 */
public record SyncShopTimerPacket(long nextRotationMs) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_shop_timer");
    public static final class_8710.class_9154<SyncShopTimerPacket> TYPE = new class_8710.class_9154(ID);
    /**
     * The long takes a fixed 8 bytes and is read back with readLong in the same position.
     */
    public static final class_9139<class_2540, SyncShopTimerPacket> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52974(value.nextRotationMs());
    }, buf -> new SyncShopTimerPacket(buf.readLong()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Sends the shop's product catalogue as one JSON string, written and read with the buffer's string
 * methods.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Pacote para sincronizar os produtos da shop
 */
public record SyncShopProductsPacket(String shopJson) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_shop_products");
    public static final class_8710.class_9154<SyncShopProductsPacket> TYPE = new class_8710.class_9154(ID);
    /**
     * Only the raw JSON is sent. Interpreting its structure is left to whoever handles the packet.
     */
    public static final class_9139<class_2540, SyncShopProductsPacket> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10814(value.shopJson());
    }, buf -> new SyncShopProductsPacket(buf.method_19772()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

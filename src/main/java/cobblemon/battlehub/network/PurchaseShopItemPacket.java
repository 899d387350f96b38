/*
 * Client request to buy a shop product, identified only by its productId string. CODEC writes that
 * string, the decoder builds a new record from it, and method_56479 returns TYPE, which wraps ID.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PurchaseShopItemPacket(String productId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "purchase_shop_item");
    public static final class_8710.class_9154<PurchaseShopItemPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The encoder's method_10814 and the decoder's method_19772 must remain a matched pair for the
     * productId.
     */
    public static final class_9139<class_2540, PurchaseShopItemPacket> CODEC = class_9139.method_56438(
        (value, buf) -> buf.method_10814(value.productId()),
        buf -> new PurchaseShopItemPacket(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Reports the outcome of a shop purchase as a boolean success flag followed by a message string.
 * The codec writes and reads both fields in that same fixed order.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShopPurchaseFeedbackPacket(boolean success, String message) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "shop_purchase_feedback");
    public static final class_8710.class_9154<ShopPurchaseFeedbackPacket> TYPE = new class_8710.class_9154(ID);
    public static final class_9139<class_2540, ShopPurchaseFeedbackPacket> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52964(value.success());
        buf.method_10814(value.message());
    }, buf -> new ShopPurchaseFeedbackPacket(buf.readBoolean(), buf.method_19772()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

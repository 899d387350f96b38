/*
 * A packet keyed carbon_chat_message that carries one chat message as a JSON string plus an
 * isGlobal flag. The two-field builder method_56435 encodes messageJson with the string codec and
 * then isGlobal with the boolean codec, and decodes both into the canonical constructor.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CarbonChatMessagePayload(String messageJson, boolean isGlobal) implements class_8710 {
    public static final class_8710.class_9154<CarbonChatMessagePayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "carbon_chat_message"));
    
    public static final class_9139<class_9129, CarbonChatMessagePayload> CODEC = class_9139.method_56435(
            class_9135.field_48554,
            CarbonChatMessagePayload::messageJson,
            class_9135.field_48547,
            CarbonChatMessagePayload::isGlobal,
            CarbonChatMessagePayload::new
    );
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { 
        return ID; 
    }
}

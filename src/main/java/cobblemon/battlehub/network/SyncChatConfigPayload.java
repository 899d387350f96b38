/*
 * Delivers the chat configuration as a single JSON string, encoded by a one-field string codec
 * under the sync_chat_config id.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload com o conteúdo JSON da configuração do chat.
 */
public record SyncChatConfigPayload(String configJson) implements class_8710 {
    public static final class_8710.class_9154<SyncChatConfigPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "sync_chat_config"));
    /**
     * The string is read back and passed straight to the constructor, so nothing on either side
     * parses the JSON.
     */
    public static final class_9139<class_9129, SyncChatConfigPayload> CODEC = class_9139.method_56434(class_9135.field_48554, SyncChatConfigPayload::configJson, SyncChatConfigPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

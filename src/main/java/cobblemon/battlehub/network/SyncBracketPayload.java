/*
 * Ships the bracket state as a JSON string, together with a prep block id and a prep deadline in
 * milliseconds. All three are encoded through a three-field tuple codec.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncBracketPayload(String multiBracketJson, String prepBlocoId, long prepDeadlineMs)
        implements class_8710 {
    public static final class_8710.class_9154<SyncBracketPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "sync_bracket"));
    /**
     * Each codec/getter pair is written in the order listed, then decoded in the same order and
     * passed positionally to the record constructor. Reordering the pairs would break the wire
     * format.
     */
    public static final class_9139<class_9129, SyncBracketPayload> CODEC = class_9139.method_56436(class_9135.field_48554,
        SyncBracketPayload::multiBracketJson,
        class_9135.field_48554,
        SyncBracketPayload::prepBlocoId,
        class_9135.field_48551,
        SyncBracketPayload::prepDeadlineMs,
        SyncBracketPayload::new
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

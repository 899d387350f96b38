/*
 * Holds the casual win, loss and streak counts for one format, sent as the format id string
 * followed by three ints.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CasualLadderSnapshot(
        String formatId,
        int casualWins,
        int casualLosses,
        int casualStreak
) {
    public static final class_9139<ByteBuf, CasualLadderSnapshot> CODEC = class_9139.method_56438(
            (snapshot, buffer) -> {
                class_9135.field_48554.encode(buffer, snapshot.formatId());
                buffer.writeInt(snapshot.casualWins());
                buffer.writeInt(snapshot.casualLosses());
                buffer.writeInt(snapshot.casualStreak());
            },
            buffer -> new CasualLadderSnapshot(
                    class_9135.field_48554.decode(buffer),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
            )
    );

    /**
     * Returns a snapshot with all counts at zero; formatId is passed through unchanged, including
     * null.
     */
    public static CasualLadderSnapshot empty(String formatId) {
        return new CasualLadderSnapshot(formatId, 0, 0, 0);
    }
}

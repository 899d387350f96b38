/*
 * Carries one quest to the Missions page and works out how full its progress bar is. The codec
 * writes the id, title and description, then progress, target and the two state flags, then the
 * reward text. The decoder reads them back in exactly that order.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One quest as the Missions page shows it. Strings must be non-null to encode.
 */
public record QuestEntryPayload(
        String questId,
        String title,
        String description,
        int currentProgress,
        int targetAmount,
        boolean completed,
        boolean claimed,
        String rewardDescription
) {
    public static final class_9139<ByteBuf, QuestEntryPayload> CODEC = class_9139.method_56438(
            (entry, buf) -> {
                class_9135.field_48554.encode(buf, entry.questId());
                class_9135.field_48554.encode(buf, entry.title());
                class_9135.field_48554.encode(buf, entry.description());
                buf.writeInt(entry.currentProgress());
                buf.writeInt(entry.targetAmount());
                buf.writeBoolean(entry.completed());
                buf.writeBoolean(entry.claimed());
                class_9135.field_48554.encode(buf, entry.rewardDescription());
            },
            buf -> new QuestEntryPayload(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_9135.field_48554.decode(buf)
            )
    );

    /**
     * Share of the target reached, clamped to 0..1 for the progress bar; a zero target counts as
     * done.
     */
    public float progressFraction() {
        // A target of zero or less would divide by zero or flip the sign of the share, so it
        // reports a full bar.
        if (targetAmount <= 0) return 1f;
        // The division is done in float before clamping. For example, 3 of 10 gives 0.3, 12 of 10
        // is capped to 1, and a negative progress is floored at 0.
        return Math.max(0f, Math.min(1f, (float) currentProgress / targetAmount));
    }
}

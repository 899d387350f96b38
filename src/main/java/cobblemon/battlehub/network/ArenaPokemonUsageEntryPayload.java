/*
 * A per-species usage line for arena statistics. The key and display name are sent as strings,
 * then uses, wins and losses as four-byte ints, all decoded in that same order.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaPokemonUsageEntryPayload(
        String speciesKey,
        String speciesName,
        int uses,
        int wins,
        int losses
) {
    public static final class_9139<ByteBuf, ArenaPokemonUsageEntryPayload> CODEC = class_9139.method_56438(
            (entry, buf) -> {
                class_9135.field_48554.encode(buf, entry.speciesKey());
                class_9135.field_48554.encode(buf, entry.speciesName());
                buf.writeInt(entry.uses());
                buf.writeInt(entry.wins());
                buf.writeInt(entry.losses());
            },
            buf -> {
                String key = class_9135.field_48554.decode(buf);
                String name = class_9135.field_48554.decode(buf);
                // No relation between uses, wins and losses is checked; the values are copied as
                // sent.
                int uses = buf.readInt();
                int wins = buf.readInt();
                int losses = buf.readInt();
                return new ArenaPokemonUsageEntryPayload(key, name, uses, wins, losses);
            }
    );
}

/*
 * Carries one Pokémon from an active battle: species key, level, fainted flag and held item. A
 * hand-written encoder and decoder pair converts it to and from a ByteBuf.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ActiveBattlePokemonPayload(String speciesKey, int level, boolean fainted, String heldItem) {
    public static final class_9139<ByteBuf, ActiveBattlePokemonPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_9135.field_48554.encode(buf, value.speciesKey());
                buf.writeInt(value.level());
                buf.writeBoolean(value.fainted());
                class_9135.field_48554.encode(buf, value.heldItem());
            },
            buf -> {
                // Fields are read in the exact order they were written. Swapping any two reads
                // would misalign every later value in the buffer.
                String speciesKey = class_9135.field_48554.decode(buf);
                int level = buf.readInt();
                boolean fainted = buf.readBoolean();
                String heldItem = class_9135.field_48554.decode(buf);
                return new ActiveBattlePokemonPayload(speciesKey, level, fainted, heldItem);
            }
    );
}

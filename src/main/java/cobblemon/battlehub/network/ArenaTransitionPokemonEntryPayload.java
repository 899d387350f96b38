/*
 * Summarizes one Pokémon's build: species, ability, held item, types, moves, nature and level. It
 * is used as a team entry inside match history payloads. The codec writes five strings, two string
 * lists and an int level in a fixed order, and the decoder mirrors it field for field.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaTransitionPokemonEntryPayload(
        String speciesKey,
        String speciesName,
        String abilityName,
        String heldItemName,
        List<String> typeNames,
        List<String> moveNames,
        String natureName,
        int level
) {
    public static final class_9139<ByteBuf, ArenaTransitionPokemonEntryPayload> CODEC = class_9139.method_56438(
            (entry, buf) -> {
                class_9135.field_48554.encode(buf, entry.speciesKey());
                class_9135.field_48554.encode(buf, entry.speciesName());
                class_9135.field_48554.encode(buf, entry.abilityName());
                class_9135.field_48554.encode(buf, entry.heldItemName());
                // Each list is wrapped by method_56433 with the collection factory method_56363,
                // so every element goes through the same string codec as the scalar fields.
                class_9135.field_48554.method_56433(class_9135.method_56363())
                        .encode(buf, entry.typeNames());
                class_9135.field_48554.method_56433(class_9135.method_56363())
                        .encode(buf, entry.moveNames());
                class_9135.field_48554.encode(buf, entry.natureName());
                buf.writeInt(entry.level());
            },
            buf -> {
                String key = class_9135.field_48554.decode(buf);
                String name = class_9135.field_48554.decode(buf);
                String ability = class_9135.field_48554.decode(buf);
                String item = class_9135.field_48554.decode(buf);
                List<String> types = class_9135.field_48554.method_56433(class_9135.method_56363())
                        .decode(buf);
                List<String> moves = class_9135.field_48554.method_56433(class_9135.method_56363())
                        .decode(buf);
                String nature = class_9135.field_48554.decode(buf);
                int level = buf.readInt();
                return new ArenaTransitionPokemonEntryPayload(key, name, ability, item, types, moves, nature, level);
            }
    );

    /**
     * A shortcut for entries known only by species. It fills ability, item and nature with empty
     * strings, types and moves with empty immutable lists, and level with 0.
     */
    public ArenaTransitionPokemonEntryPayload(String speciesKey, String speciesName) {
        this(speciesKey, speciesName, "", "", List.of(), List.of(), "", 0);
    }
}

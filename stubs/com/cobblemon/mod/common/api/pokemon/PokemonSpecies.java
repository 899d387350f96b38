// Stand-in for Cobblemon's PokemonSpecies registry: a species is created the first time its name is asked for.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import net.minecraft.class_2960;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<String, Species> species = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    /** Accepts "pikachu", "Pikachu" or "cobblemon:pikachu". */
    public Species getByName(String name) {
        String key = name.substring(name.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        // Never null: unknown names make a species; Cobblemon returns null.
        return species.computeIfAbsent(key, k -> new Species(Character.toUpperCase(k.charAt(0)) + k.substring(1)));
    }

    /** The species with this resource identifier, or null when there is none. */
    public Species getByIdentifier(class_2960 id) {
        return species.values().stream().filter(s -> s.getResourceIdentifier().equals(id)).findFirst().orElse(null);
    }

    /** Stand-in hook: forgets every species (types and labels set by a test). */
    public void clear() {
        species.clear();
    }
}

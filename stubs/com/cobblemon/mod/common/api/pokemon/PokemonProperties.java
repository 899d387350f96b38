// Stand-in for Cobblemon's PokemonProperties: parses "species key=value ..." (species, level/lvl, shiny) and applies it.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Locale;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String species;
    private Integer level;
    private Boolean shiny;

    public Pokemon apply(Pokemon pokemon) {
        if (species != null) pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName(species));
        if (level != null) pokemon.setLevel(level);
        if (shiny != null) pokemon.setShiny(shiny);
        return pokemon;
    }

    public static final class Companion {
        private Companion() {
        }

        public PokemonProperties parse(String string) {
            return parse(string, " ", "=");
        }

        /** Unknown keys are ignored; a bad number throws NumberFormatException. */
        public PokemonProperties parse(String string, String delimiter, String assigner) {
            PokemonProperties props = new PokemonProperties();
            // Only species, level and shiny are read; Cobblemon's own parser also reads keys such
            // as gender, nature and form, which this stub drops as unknown.
            for (String token : string.trim().split(java.util.regex.Pattern.quote(delimiter))) {
                if (token.isEmpty()) continue;
                int at = token.indexOf(assigner);
                String key = (at < 0 ? token : token.substring(0, at)).toLowerCase(Locale.ROOT);
                String value = at < 0 ? null : token.substring(at + assigner.length()).toLowerCase(Locale.ROOT);
                switch (key) {
                    case "level", "lvl", "l" -> { if (value != null) props.level = Integer.parseInt(value); }
                    case "shiny", "s" -> props.shiny = value == null || value.equals("yes") || value.equals("true");
                    case "species" -> props.species = value;
                    default -> { if (value == null && props.species == null) props.species = key; }
                }
            }
            return props;
        }
    }
}

// Stand-in for Cobblemon's ElementalTypes registry: the eighteen types, looked up by name.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private final Map<String, ElementalType> types = new LinkedHashMap<>();

    private ElementalTypes() {
        for (String n : new String[]{"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
                "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            types.put(n, new ElementalType(n));
        }
    }

    /** Null for an unknown name. */
    public ElementalType get(String name) {
        return types.get(name.toLowerCase(Locale.ROOT));
    }
}

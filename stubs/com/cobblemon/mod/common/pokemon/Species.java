// Stand-in for Cobblemon's Species: only the members this mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private ElementalType primaryType = ElementalTypes.INSTANCE.get("normal");
    private ElementalType secondaryType;
    private final Set<String> labels = new HashSet<>();

    public Species(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** The name in lower case letters and digits only, e.g. "Mr. Mime" -> "mrmime". */
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", showdownId()); }

    public class_5250 getTranslatedName() { return class_2561.method_43471("cobblemon.species." + showdownId() + ".name"); }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>();
        types.add(primaryType);
        if (secondaryType != null) types.add(secondaryType);
        return types;
    }

    /** Stand-in setter for tests: the first type is primary, the second (optional) secondary. */
    public void setTypes(ElementalType primary, ElementalType secondary) {
        this.primaryType = primary;
        this.secondaryType = secondary;
    }

    /** Mutable, so tests add labels such as "legendary", "mythical", "ultra_beast", "paradox", "restricted". */
    public Set<String> getLabels() { return labels; }

    @Override
    public String toString() { return name; }
}

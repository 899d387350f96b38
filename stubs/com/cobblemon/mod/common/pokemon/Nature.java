// Stand-in for Cobblemon's Nature: only the members this mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import net.minecraft.class_2960;

public class Nature {
    private final class_2960 name;
    private final Stat increasedStat;
    private final Stat decreasedStat;

    public Nature(class_2960 name, Stat increasedStat, Stat decreasedStat) {
        this.name = name;
        this.increasedStat = increasedStat;
        this.decreasedStat = decreasedStat;
    }

    public class_2960 getName() { return name; }

    /** A translation key, as in Cobblemon. */
    public String getDisplayName() { String id = name.toString();
        return "cobblemon.nature." + id.substring(id.indexOf(':') + 1); }

    public Stat getIncreasedStat() { return increasedStat; }

    public Stat getDecreasedStat() { return decreasedStat; }
}

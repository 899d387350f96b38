// Stand-in for Cobblemon's Ability: only the members this mod calls.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** A translation key, as in Cobblemon. */
    public String getDisplayName() { return "cobblemon.ability." + name; }
}

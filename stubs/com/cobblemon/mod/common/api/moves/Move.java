// Stand-in for Cobblemon's Move: only the members this mod calls.
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class Move {
    private final String name;

    public Move(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.move." + name); }
}

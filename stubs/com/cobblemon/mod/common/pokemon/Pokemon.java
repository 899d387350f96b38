// Stand-in for Cobblemon's Pokemon: only the members this mod calls, plus plain setters for tests.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Pokemon {
    // Every species gets this base HP in the stand-in; max HP follows the main-series formula (IV 31, no EVs).
    private static final int BASE_HP = 70;

    private UUID uuid = UUID.randomUUID();
    private Species species = PokemonSpecies.INSTANCE.getByName("bulbasaur");
    private int level = 1;
    private int currentHealth = computeHp(1);
    private class_5250 nickname;
    private Ability ability = new Ability("overgrow");
    private Nature nature = new Nature(class_2960.method_60655("cobblemon", "hardy"), null, null);
    private class_1799 heldItem = class_1799.field_8037;
    private final MoveSet moveSet = new MoveSet();
    private final Set<String> aspects = new HashSet<>();

    private static int computeHp(int level) {
        return (2 * BASE_HP + 31) * level / 100 + level + 10;
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }
    public void setSpecies(Species species) { this.species = species; }

    public int getLevel() { return level; }

    /** A Pokémon at full health stays at full health; otherwise health is kept, capped at the new maximum. */
    public void setLevel(int level) {
        boolean full = currentHealth == getHp();
        this.level = Math.max(1, Math.min(100, level));
        currentHealth = full ? getHp() : Math.min(currentHealth, getHp());
    }

    public int getHp() { return computeHp(level); }
    public void setCurrentHealth(int health) { currentHealth = Math.max(0, Math.min(getHp(), health)); }
    public boolean isFainted() { return currentHealth <= 0; }
    public void heal() { currentHealth = getHp(); }

    public class_5250 getNickname() { return nickname; }
    public void setNickname(class_5250 nickname) { this.nickname = nickname; }

    public Ability getAbility() { return ability; }
    public void setAbility(String name) { this.ability = new Ability(name); }

    public Nature getNature() { return nature; }

    public class_1799 heldItem() { return heldItem; }

    /** Returns the stack held before. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement) {
        // decrement is ignored and the given stack itself is held, unlike Cobblemon, which holds a
        // one-item copy and shrinks the given stack by one when decrement is true.
        class_1799 old = heldItem;
        heldItem = stack;
        return old;
    }

    public MoveSet getMoveSet() { return moveSet; }
    public void addMove(String name) { moveSet.add(new Move(name)); }

    public Iterable<ElementalType> getTypes() { return species.getTypes(); }

    /** Labels belong to the species, as in Cobblemon. */
    public boolean hasLabels(String... labels) { return species.getLabels().containsAll(Arrays.asList(labels)); }
    public void addLabel(String label) { species.getLabels().add(label); }
    public boolean isLegendary() { return hasLabels("legendary"); }
    public boolean isMythical() { return hasLabels("mythical"); }

    public Set<String> getAspects() { return aspects; }
    public boolean getShiny() { return aspects.contains("shiny"); }

    public void setShiny(boolean shiny) {
        if (shiny) aspects.add("shiny");
        else aspects.remove("shiny");
    }

    /** A copy that keeps the uuid; battles started with cloned parties fight with these. */
    @Override
    public Pokemon clone() {
        Pokemon copy = new Pokemon();
        copy.uuid = uuid;
        copy.species = species;
        copy.level = level;
        copy.currentHealth = currentHealth;
        copy.nickname = nickname;
        copy.ability = ability;
        copy.nature = nature;
        copy.heldItem = heldItem;
        for (Move m : moveSet.getMoves()) copy.moveSet.add(m);
        copy.aspects.addAll(aspects);
        return copy;
    }
}

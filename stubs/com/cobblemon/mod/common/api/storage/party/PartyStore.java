// Stand-in for Cobblemon's PartyStore (six slots): only the members this mod calls.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

public class PartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];


    public synchronized Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public synchronized Pokemon get(UUID uuid) {
        for (Pokemon p : slots) if (p != null && p.getUuid().equals(uuid)) return p;
        return null;
    }

    public synchronized void swap(int slot1, int slot2) {
        Pokemon first = slots[slot1];
        slots[slot1] = slots[slot2];
        slots[slot2] = first;
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full. */
    public synchronized boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    public synchronized void heal() {
        for (Pokemon p : slots) if (p != null) p.heal();
    }

    public synchronized void clearParty() {
        Arrays.fill(slots, null);
    }

    /** Over the filled slots only. */
    @Override
    public synchronized Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}

// Stand-in for Cobblemon's ClientParty: six slots, iterated with their empty (null) slots.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Arrays;
import java.util.Iterator;

public class ClientParty implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    public Pokemon get(int slot) { return slots[slot]; }
    public void set(int slot, Pokemon pokemon) { slots[slot] = pokemon; }
    public void clear() { Arrays.fill(slots, null); }

    @Override
    public Iterator<Pokemon> iterator() { return Arrays.asList(slots.clone()).iterator(); }
}

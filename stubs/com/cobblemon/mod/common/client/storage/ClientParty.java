// Stand-in for Cobblemon's ClientParty: the local player's party as the server holds it (Cobblemon syncs it to the client), six slots with their empty (null) ones.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.class_3222;
import standin.Host;

public class ClientParty implements Iterable<Pokemon> {
    @Override
    public Iterator<Pokemon> iterator() {
        class_3222 player = Host.getLocalClient();
        List<Pokemon> slots = new ArrayList<>();
        for (int i = 0; i < 6; i++) slots.add(player == null ? null : Cobblemon.INSTANCE.getStorage().getParty(player).get(i));
        return slots.iterator();
    }
}

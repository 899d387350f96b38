// Stand-in for Cobblemon's ClientBattleActor: only the members this mod calls.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleActor {
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();

    public List<ActiveClientBattlePokemon> getActivePokemon() { return activePokemon; }
}

// Stand-in for Cobblemon's PokemonBattle: only the members this mod calls; turns and the end come from standin.Battles.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This stub keeps only the format, actors, turn counter and ended flag, and nothing here advances
 * the turn; in Cobblemon a battle is driven by its Showdown simulator.
 */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final List<BattleActor> actors;
    private int turn = 1;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleActor side1, BattleActor side2) {
        this.format = format;
        this.actors = List.of(side1, side2);
    }

    public UUID getBattleId() { return battleId; }
    public BattleFormat getFormat() { return format; }
    public Iterable<BattleActor> getActors() { return actors; }

    public Iterable<UUID> getPlayerUUIDs() {
        List<UUID> ids = new ArrayList<>();
        for (BattleActor a : actors) a.getPlayerUUIDs().forEach(ids::add);
        return ids;
    }

    public boolean isPvP() {
        return actors.stream().allMatch(a -> a instanceof PlayerBattleActor);
    }

    public int getTurn() { return turn; }
    public void setTurn(int turn) { this.turn = turn; }

    public boolean getEnded() { return ended; }
    public void setEnded(boolean ended) { this.ended = ended; }

    /** Ends the battle without a winner and takes it out of the registry. */
    public void end() {
        if (ended) return;
        ended = true;
        BattleRegistry.closeBattle(this);
    }
}

// Stand-in for Cobblemon's PokemonBattle: only the members this mod calls; turns and the end come from standin.Battles.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final List<BattleActor> actors;
    private final long creationTime = System.currentTimeMillis();
    private int turn = 1;
    private boolean started;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleActor side1, BattleActor side2) {
        this.format = format;
        this.actors = List.of(side1, side2);
        side1.setBattle(this);
        side2.setBattle(this);
    }

    public UUID getBattleId() { return battleId; }
    public BattleFormat getFormat() { return format; }
    public Iterable<BattleActor> getActors() { return actors; }
    public long getCreationTime() { return creationTime; }

    public Iterable<UUID> getPlayerUUIDs() {
        List<UUID> ids = new ArrayList<>();
        for (BattleActor a : actors) a.getPlayerUUIDs().forEach(ids::add);
        return ids;
    }

    public List<class_3222> getPlayers() {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor a : actors) if (a instanceof PlayerBattleActor p) players.add(p.getEntity());
        return players;
    }

    public boolean isPvP() {
        return actors.stream().allMatch(a -> a instanceof PlayerBattleActor);
    }

    public int getTurn() { return turn; }
    public void setTurn(int turn) { this.turn = turn; }

    public boolean getStarted() { return started; }
    public void setStarted(boolean started) { this.started = started; }

    public boolean getEnded() { return ended; }
    public void setEnded(boolean ended) { this.ended = ended; }

    /** Ends the battle without a winner and takes it out of the registry. */
    public void end() {
        if (ended) return;
        ended = true;
        BattleRegistry.closeBattle(this);
    }
}

// Stand-in for Cobblemon's BattleBuilder: starts a player-versus-player battle over the players' parties.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    /**
     * Refuses (ErroredBattleStart) when a player is already in a battle or has no Pokémon able to fight.
     * The leading Pokémon, when found in the party, goes first in the actor's list.
     */
    public BattleStartResult pvp1v1(class_3222 player1, class_3222 player2, UUID leadingPokemonPlayer1,
            UUID leadingPokemonPlayer2, BattleFormat battleFormat, boolean cloneParties, boolean healFirst) {
        boolean refused = false;
        for (class_3222 p : List.of(player1, player2)) {
            refused |= BattleRegistry.getBattleByParticipatingPlayer(p) != null;
            boolean able = false;
            for (Pokemon pk : Cobblemon.INSTANCE.getStorage().getParty(p)) able |= healFirst || !pk.isFainted();
            refused |= !able;
        }
        if (refused) return new ErroredBattleStart();

        PokemonBattle battle = new PokemonBattle(battleFormat,
                actor(player1, leadingPokemonPlayer1, cloneParties, healFirst),
                actor(player2, leadingPokemonPlayer2, cloneParties, healFirst));
        // This only registers the battle and runs no simulator, unlike Cobblemon, which starts the
        // battle on its Showdown engine.
        BattleRegistry.register(battle);
        return new SuccessfulBattleStart(battle);
    }

    private static PlayerBattleActor actor(class_3222 player, UUID lead, boolean clone, boolean heal) {
        List<BattlePokemon> list = new ArrayList<>();
        for (Pokemon original : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            Pokemon fighting = clone ? original.clone() : original;
            if (heal) fighting.heal();
            BattlePokemon bp = new BattlePokemon(original, fighting);
            if (original.getUuid().equals(lead)) list.add(0, bp);
            else list.add(bp);
        }
        return new PlayerBattleActor(player, list);
    }
}

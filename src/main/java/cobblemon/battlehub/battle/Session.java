package cobblemon.battlehub.battle;

import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * One match between two players in a claimed arena, from the lead preview to the end of the
 * Cobblemon battle.
 */
public final class Session {

    /** How the match came about; only queue matches touch ranked or casual records. */
    public enum MatchType { QUEUE, DUEL, TOURNAMENT }

    /**
     * A Pokémon as it stood in a team when the match began, as the transition and history payloads
     * carry it, and whether it fainted during the battle.
     */
    public record TeamPokemonSnapshot(ArenaTransitionPokemonEntryPayload entry, boolean fainted) {}

    private final UUID id;
    private final MinecraftServer server;
    private final MatchType matchType;
    private final Ladder ladder;
    private final String tournamentBlockId;
    private final UUID player1Id;
    private final UUID player2Id;
    private final String player1Name;
    private final String player2Name;
    private final ArenasConfig.Arena arena;
    /**
     * Taken when the session object is built, not when the battle starts.
     */
    private final long startTimeMs = System.currentTimeMillis();
    /** Party uuids in slot order, matched against the battle's Pokémon to read fainted flags. */
    private final Map<UUID, List<UUID>> teamIds = new HashMap<>();
    /**
     * Built at construction with every fainted flag false. getTeamSnapshot adds the live flags.
     */
    private final Map<UUID, List<TeamPokemonSnapshot>> teams = new HashMap<>();
    /** The Pokémon each player chose in the lead preview, in the order picked. */
    private final Map<UUID, List<UUID>> leads = new HashMap<>();
    /**
     * The server tick at which the lead preview ends.
     */
    private final long previewEndTick;
    /**
     * Only goes from true to false. Nothing here sets it back.
     */
    private boolean active = true;
    private UUID battleId;
    /**
     * Set by the flee event; a non-null value makes the result a forfeit.
     */
    private UUID fledPlayerId;

    /**
     * Names and teams are captured now, so they stay readable when a player goes offline. Later
     * party changes do not show.
     */
    Session(UUID id, MinecraftServer server, class_3222 player1, class_3222 player2, Ladder ladder, MatchType matchType,
            String tournamentBlockId, ArenasConfig.Arena arena, long previewEndTick) {
        this.id = id;
        this.server = server;
        this.matchType = matchType;
        this.ladder = ladder;
        this.tournamentBlockId = tournamentBlockId;
        this.player1Id = player1.method_5667();
        this.player2Id = player2.method_5667();
        this.player1Name = player1.method_5477().getString();
        this.player2Name = player2.method_5477().getString();
        this.arena = arena;
        this.previewEndTick = previewEndTick;
        snapshotTeam(player1);
        snapshotTeam(player2);
    }

    private void snapshotTeam(class_3222 player) {
        List<UUID> ids = new ArrayList<>();
        List<TeamPokemonSnapshot> team = new ArrayList<>();
        // Party order is slot order. teamIds and teams are filled together, so their indices
        // match.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            ids.add(pokemon.getUuid());
            team.add(snapshot(pokemon));
        }
        teamIds.put(player.method_5667(), ids);
        teams.put(player.method_5667(), team);
    }

    private TeamPokemonSnapshot snapshot(Pokemon pokemon) {
        // The key is the species id followed by the aspects, the form the client pages parse.
        StringBuilder key = new StringBuilder(pokemon.getSpecies().getResourceIdentifier().toString());
        // Sorting makes the key independent of set order. For example, aspects {"shiny","alolan"}
        // always append " alolan shiny".
        for (String aspect : new TreeSet<>(pokemon.getAspects())) key.append(' ').append(aspect);
        List<String> types = new ArrayList<>();
        for (ElementalType type : pokemon.getTypes()) types.add(type.getName());
        List<String> moves = new ArrayList<>();
        for (Move move : pokemon.getMoveSet().getMoves()) moves.add(move.getName());
        // An empty held-item slot gives an empty string.
        String item = pokemon.heldItem().method_7960() ? "" : class_7923.field_41178.method_10221(pokemon.heldItem().method_7909()).method_12832();
        // The ladder's level is the one the battle is fought at.
        int level = ladder.getAdjustLevel() > 0 ? ladder.getAdjustLevel() : pokemon.getLevel();
        return new TeamPokemonSnapshot(new ArenaTransitionPokemonEntryPayload(key.toString(), pokemon.getSpecies().getName(),
                pokemon.getAbility().getName(), item, types, moves, pokemon.getNature().getName().method_12832(), level), false);
    }

    public UUID getId() { return id; }
    public MatchType getMatchType() { return matchType; }
    public boolean isActive() { return active; }
    public boolean isQueueMatch() { return matchType == MatchType.QUEUE; }
    /**
     * A ranked ladder counts only for queue matches; duels and tournaments on it are not ranked.
     */
    public boolean isRankedMatch() { return isQueueMatch() && ladder.isRanked(); }
    public boolean isTournament() { return matchType == MatchType.TOURNAMENT; }
    /** The tournament bracket block of a tournament match, else null. */
    public String getTournamentBlockId() { return tournamentBlockId; }
    /** The Cobblemon battle id once the battle has started, else null. */
    public UUID getBattleId() { return battleId; }
    public Ladder getLadder() { return ladder; }
    public UUID getPlayer1Id() { return player1Id; }
    public UUID getPlayer2Id() { return player2Id; }
    public String getPlayer1Name() { return player1Name; }
    public String getPlayer2Name() { return player2Name; }
    public long getStartTimeMs() { return startTimeMs; }
    public String getArenaId() { return arena.id; }

    ArenasConfig.Arena getArena() { return arena; }
    long getPreviewEndTick() { return previewEndTick; }
    Map<UUID, List<UUID>> getLeads() { return leads; }

    /** The uuids of the team in the order the lead preview shows it. */
    List<UUID> getTeamIds(UUID playerId) { return teamIds.getOrDefault(playerId, List.of()); }
    UUID getFledPlayerId() { return fledPlayerId; }
    void setFledPlayerId(UUID fledPlayerId) { this.fledPlayerId = fledPlayerId; }
    void setBattleId(UUID battleId) { this.battleId = battleId; }
    void deactivate() { active = false; }

    boolean hasPlayer(UUID playerId) {
        return player1Id.equals(playerId) || player2Id.equals(playerId);
    }

    /**
     * Any id other than player1's yields player1, including an id of neither player.
     */
    UUID getOpponentId(UUID playerId) {
        return player1Id.equals(playerId) ? player2Id : player1Id;
    }

    /**
     * Any id other than player1's yields player2's name.
     */
    String getName(UUID playerId) {
        return player1Id.equals(playerId) ? player1Name : player2Name;
    }

    /** The online player with this id, or null. */
    class_3222 getOnline(UUID playerId) {
        return server.method_3760().method_14602(playerId);
    }

    /** The other player of the session, or null when offline. */
    public class_3222 getOpponent(class_3222 player) {
        return getOnline(getOpponentId(player.method_5667()));
    }

    public List<TeamPokemonSnapshot> getTeamSnapshot(class_3222 player) {
        return getTeamSnapshot(player.method_5667());
    }

    /** The team as it began, with the fainted flags of the running battle when there is one. */
    List<TeamPokemonSnapshot> getTeamSnapshot(UUID playerId) {
        List<TeamPokemonSnapshot> team = teams.getOrDefault(playerId, List.of());
        // With no battle in the registry, the snapshot is returned with its construction-time
        // flags.
        PokemonBattle battle = BattleRegistry.getBattle(battleId);
        if (battle == null) return team;
        Set<UUID> fainted = new HashSet<>();
        // Fainted uuids are gathered from both sides. Only this player's party uuids can match
        // below.
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                if (pokemon.getEffectedPokemon().isFainted()) fainted.add(pokemon.getOriginalPokemon().getUuid());
            }
        }
        List<UUID> ids = teamIds.get(playerId);
        List<TeamPokemonSnapshot> result = new ArrayList<>();
        for (int i = 0; i < team.size(); i++) {
            TeamPokemonSnapshot s = team.get(i);
            // The fainted state is read from the battle copy but matched by the original Pokémon's
            // uuid, the one stored in teamIds.
            result.add(new TeamPokemonSnapshot(s.entry(), fainted.contains(ids.get(i))));
        }
        return result;
    }
}

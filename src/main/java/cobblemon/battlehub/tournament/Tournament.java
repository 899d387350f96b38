package cobblemon.battlehub.tournament;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_3213;

/**
 * One tournament: its definition from its file and its live state (registrations, single
 * elimination bracket, champion), which is saved across restarts.
 */
final class Tournament {

    /**
     * Status values are plain strings, stored as text in the saved state and in tournament files.
     */
    static final String REGISTRATION = "REGISTRATION";
    static final String SEEDING = "SEEDING";
    static final String IN_PROGRESS = "IN_PROGRESS";
    static final String FINISHED = "FINISHED";

    /** The fields of a tournament file; status is the one each new edition starts in. */
    static final class Definition {
        /**
         * These defaults apply to any field a tournament file leaves out.
         */
        String id = "weekly_cup";
        String name = "Weekly Cup";
        String status = REGISTRATION;
        int max = 16;
        String dataText = "Every Saturday at 18:00";
        String rewards = "1x Master Ball";
        boolean showchampion = true;
        String ladder = "tourney_solo";
        String description = "Single elimination with six Pokémon under the rules of the tournament ladder.";
        int prepSeconds = 180;
    }

    /**
     * One block of the bracket; p1/p2 are player UUIDs, a missing p2 in the first round is a bye.
     * The deadline is 0 until the match is called.
     */
    static final class Match {
        String blockId;
        int round;
        int index;
        String p1;
        String p2;
        String p1Name;
        String p2Name;
        boolean p1Ready;
        boolean p2Ready;
        String winner;
        long deadline;
        int prepSeconds;
        // Sessions and boss bars do not outlive the server, so they are not saved.
        transient UUID sessionId;
        transient class_3213 bossBar;

        boolean has(UUID player) {
            // Compared as strings with the stored ids. An empty slot never matches.
            return player.toString().equals(p1) || player.toString().equals(p2);
        }

        /** Both players are placed and the block is neither decided nor being played. */
        boolean canStart() {
            return winner == null && p1 != null && p2 != null && sessionId == null;
        }

        /** Called and waiting for both players to be ready. */
        boolean isPreparing() {
            return deadline > 0 && winner == null && sessionId == null;
        }
    }

    /** The live part, saved in tournament_states.json. A null status follows the definition. */
    static final class State {
        String status;
        Map<String, String> players = new LinkedHashMap<>();
        List<Match> matches = new ArrayList<>();
        String lastchamp = "";
        List<String> announcements = new ArrayList<>();
    }

    Definition def;
    State state = new State();

    Tournament(Definition def) {
        this.def = def;
    }

    String status() {
        // A null saved status means the edition is still in the status its file gives.
        return state.status != null ? state.status : def.status;
    }

    Match match(String blockId) {
        for (Match m : state.matches) {
            if (m.blockId.equals(blockId)) return m;
        }
        return null;
    }

    boolean isFinal(Match m) {
        // seed adds rounds in rising order, so the last match holds the highest round. The match
        // list must not be empty.
        return m.round == state.matches.get(state.matches.size() - 1).round;
    }

    /**
     * Shuffles the registered players into a new bracket. The first round holds every player, so
     * with a bracket of 2^r slots the byes all fall in the first round and advance at once.
     */
    void seed(Random random) {
        List<String> entrants = new ArrayList<>(state.players.keySet());
        Collections.shuffle(entrants, random);
        int rounds = 1;
        while ((1 << rounds) < entrants.size()) rounds++;
        state.matches.clear();
        for (int r = 1; r <= rounds; r++) {
            // Round r holds 2^(rounds - r) blocks, e.g. 4, 2 and 1 for three rounds.
            for (int i = 0; i < 1 << (rounds - r); i++) {
                Match m = new Match();
                m.round = r;
                m.index = i;
                // The client reads the phase from the third part of the id, unless it says "final".
                m.blockId = r == rounds ? "bloco_final" : "bloco_fase_" + r + "_" + (i + 1);
                state.matches.add(m);
            }
        }
        // Entrant i meets entrant half + i. With 5 entrants and half 4, block 0 gets entrants 0
        // and 4, and blocks 1 to 3 are byes.
        int half = 1 << (rounds - 1);
        for (int i = 0; i < half; i++) {
            Match m = state.matches.get(i);
            place(m, 0, entrants.get(i));
            if (half + i < entrants.size()) place(m, 1, entrants.get(half + i));
            else advance(m, m.p1);
        }
    }

    private void place(Match m, int slot, String player) {
        if (slot == 0) {
            m.p1 = player;
            // The display name comes from the registrations, keyed by uuid.
            m.p1Name = state.players.get(player);
        } else {
            m.p2 = player;
            m.p2Name = state.players.get(player);
        }
    }

    /** Records the winner and moves them into the next block; null when this was the final. */
    Match advance(Match m, String winner) {
        m.winner = winner;
        // Clearing the deadline and session stops the block from counting as preparing or running.
        m.deadline = 0;
        m.sessionId = null;
        if (isFinal(m)) return null;
        for (Match next : state.matches) {
            // Blocks 2k and 2k+1 feed block k of the next round. An even index fills p1 and an odd
            // one p2, e.g. index 3 fills p2 of index 1.
            if (next.round == m.round + 1 && next.index == m.index / 2) {
                place(next, m.index % 2, winner);
                return next;
            }
        }
        return null;
    }
}
